/**
 * Una imagen del reporte: los bytes de un archivo de imagen.
 */
class IMAE {
	private byte [] Inf;
IMAE(byte [] Inf) {
	this.Inf=Inf;
  }
int LonIMAE() {
	return Inf.length;
  }
/**
 * Returns the stored array itself, so changes by the caller show here.
 */
byte [] InfIMAE() {
	return Inf;
  }
}
