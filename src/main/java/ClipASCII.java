import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * El reporte como texto simple: los textos con la misma Y forman una linea, cada uno desde la
 * columna X/PuntosX; las imagenes no salen.
 */
class ClipASCII {
	/**
	 * Only the owner window for the error dialog in Fin; PonFrame can replace it.
	 */
	JFrame FRM;
	byte [] InfImp;
	FontImp [] FS;
	StringBuilder Sal=new StringBuilder();
	int Err;
	private int PuntosX;
	private String Archivo;
ClipASCII(JFrame FRM,byte [] InfImp,FontImp [] FS,
					int Papel,int PapelAncho,int PapelAlto,
					int MargenAncho,int MargenAlto,int Marco,
					int Orientacion,boolean Correo,int PuntosX,
					boolean Vista,String Archivo,boolean Texto) {
	this.FRM=FRM;
	this.InfImp=InfImp;
	this.FS=FS;
	this.PuntosX=PuntosX;
	this.Archivo=Archivo;
  }
// Agregar la pagina que empieza en ap, lineas en orden de Y
void CargaPagina(int ap,int p1,int p2,int p3) {
	TreeMap<Integer,StringBuilder> lineas=new TreeMap<Integer,StringBuilder>();
	int p=ap;
	// A page ends at a zero type byte. Type 2 is an 8-byte image record, skipped here because text
	// output has no images.
	while (InfImp[p] != 0) {
		if (InfImp[p] == 2) {
			p+=8;
			continue;
		  }
		// The column is X divided by PuntosX; X 60 with PuntosX 6 gives column 10. A PuntosX of
		// zero throws ArithmeticException.
		int col=Correo.PasaXY(InfImp,p+1)/PuntosX;
		// Keyed by Y, so lines come out in ascending Y whatever the record order, and texts with
		// equal Y share one line.
		StringBuilder l=lineas.computeIfAbsent(Correo.PasaXY(InfImp,p+4),y -> new StringBuilder());
		int lon=InfImp[p+8]&0xff;
		String t=new String(InfImp,p+9,lon);
		while (l.length() < col)
			l.append(' ');
		// Overwrites what an earlier text left at these columns, and grows the line when the text
		// runs past its end.
		l.replace(col,col+t.length(),t);
		p+=9+lon;
	  }
	for (StringBuilder l : lineas.values())
		Sal.append(l).append("\r\n");
  }
// Salto de hoja
void BrincaHoja() {
	Sal.append('\f');
  }
// Grabar el texto en Archivo, si lo hay, y regresarlo
String Fin() {
	// With a null Archivo nothing is written and the text is only returned.
	if (Archivo != null) {
		try {
			FileOutputStream f=new FileOutputStream(Archivo);
			f.write(Sal.toString().getBytes());
			f.close();
		  } catch (IOException err) {
			// A failed write counts one error and shows the message, but the text is still
			// returned.
			Err++;
			JOptionPane.showMessageDialog(FRM,err.getMessage(),"Error",
																		JOptionPane.ERROR_MESSAGE);
		  }
	  }
	return Sal.toString();
  }
int HayError() {
	return Err;
  }
void PonFrame(JFrame FRM) {
	this.FRM=FRM;
  }
}
