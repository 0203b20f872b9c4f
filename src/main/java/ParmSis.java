/**
 * Parametros del sistema, tomados de las opciones -D del comando java.
 */
class ParmSis {
	/**
	 * Read once when the class loads; changing the property afterwards has no effect, so tests
	 * assign these fields directly.
	 */
	static String Enviador=System.getProperty("Enviador","");
	static String Servidor=System.getProperty("Servidor","");
// Direccion de correo del enviador
static String SacarEnviador() {
	return Enviador;
  }
// Servidor SMTP: host, host:puerto o archivo=<ruta>
static String SacarServidor() {
	return Servidor;
  }
static String SacarClave() {
	// Read again on every call, unlike Enviador and Servidor.
	return System.getProperty("Clave","");
  }
// Español salvo con -DIdioma=en
static boolean SacarIdioma() {
	// Any value but "en", including none, gives true.
	return !"en".equals(System.getProperty("Idioma"));
  }
// Nombre del font de impresora n, de 1 a 5
static String SacarFontImp(int n) {
	String [] Omision={"Monospaced","Serif","SansSerif","Dialog","DialogInput"};
	// The default is evaluated even when the property is set, so n outside 1 to 5 always throws.
	return System.getProperty("FontImp"+n,Omision[n-1]);
  }
// Tipo de imagen, indice en MenuSis.NomIMA
static int SacarTipoIMA() {
	// A non-numeric value throws NumberFormatException.
	return Integer.parseInt(System.getProperty("TipoIMA","0"));
  }
}
