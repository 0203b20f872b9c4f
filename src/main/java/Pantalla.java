import javax.swing.JPanel;

/**
 * Panel del reporte; guarda las imagenes que el reporte usa.
 */
class Pantalla extends JPanel {
	/**
	 * Indexed by the NumIMAE values that IDC receives.
	 */
	IMAE [] Vima;
}
