import java.awt.Font;

/**
 * Un font del reporte: registro de 51 bytes con campos separados por comas. Campo 0 lugar,
 * 1 font de impresora, 2 estilo, 3 tamaño en decimas de punto, 4 ancho de caracter en puntos,
 * 5 color, 8 caracteres por pulgada.
 */
class FontImp {
	boolean Definido;
	int PuntosX;
	Font Fuente;
	private String [] Campos;
// Lugar sin definir
FontImp() {
	Definido=false;
  }
FontImp(byte [] InfF,int pos) {
	// Fields come from 51 bytes at pos. A record with fewer fields makes Val_I throw for a missing
	// index.
	Campos=new String(InfF,pos,51).trim().split(",");
	Definido=true;
	PuntosX=Val_I(4);
	// Made at size 1, then derived to tenths/10 points: 120 gives 12.0.
	Fuente=new Font(ParmSis.SacarFontImp(Val_I(1)),Val_I(2),1).deriveFont(Val_I(3)/10f);
  }
int Val_I(int n) {
	return Integer.parseInt(Campos[n].trim());
  }
double Val_D(int n) {
	return Double.parseDouble(Campos[n].trim());
  }
}
