import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

/**
 * El reporte como documento RTF: cada texto e imagen es un parrafo puesto en su lugar de la
 * pagina, las imagenes como PNG. Medidas en twips, 20 por punto.
 */
class ClipRTF extends ClipASCII {
	private BufferedImage [] Ima;
	private int MargenAncho,MargenAlto;
ClipRTF(JFrame FRM,byte [] InfImp,FontImp [] FS,
				int Papel,int PapelAncho,int PapelAlto,
				int MargenAncho,int MargenAlto,int Marco,
				int Orientacion,boolean Correo,int PuntosX,
				boolean Vista,String Archivo,
				Graphics g,BufferedImage [] Ima,int Opciones) {
	super(FRM,InfImp,FS,Papel,PapelAncho,PapelAlto,MargenAncho,MargenAlto,Marco,
				Orientacion,Correo,PuntosX,Vista,Archivo,false);
	this.Ima=Ima;
	this.MargenAncho=MargenAncho;
	this.MargenAlto=MargenAlto;
	Sal.append("{\\rtf1\\ansi\\deff0{\\fonttbl");
	// FS needs at least 10 slots. Only defined slots get a \fN entry, and N stays the slot number
	// so it matches the font byte of the records.
	for (int i=0;i<10;i++)
		if (FS[i].Definido)
			Sal.append("{\\f"+i+"\\fnil "+FS[i].Fuente.getName()+";}");
	Sal.append("}\r\n");
	// Without a color table no \cf is written, as CargaPagina checks the same field.
	if (IDC.TColor != null) {
		Sal.append("{\\colortbl");
		for (int i=0;i<IDC.TColor.length;i++)
			Sal.append("\\red"+IDC.TColor[i].getRed()+"\\green"+IDC.TColor[i].getGreen()+
								 "\\blue"+IDC.TColor[i].getBlue()+";");
		Sal.append("}\r\n");
	  }
	// Points times 20 gives twips: 612 gives \paperw12240 and a 36 margin gives 720.
	Sal.append("\\paperw"+PapelAncho*20+"\\paperh"+PapelAlto*20+
						 "\\margl"+MargenAncho*20+"\\margr"+MargenAncho*20+
						 "\\margt"+MargenAlto*20+"\\margb"+MargenAlto*20);
	if (Orientacion == 1)
		Sal.append("\\landscape");
	Sal.append("\r\n");
  }
// Agregar la pagina que empieza en ap, un parrafo por texto o imagen
void CargaPagina(int ap,int p1,int p2,int p3) {
	int p=ap;
	while (InfImp[p] != 0) {
		// The Y includes the top margin: text at Y 12 with margin 36 gives 960.
		int y=(MargenAlto+Correo.PasaXY(InfImp,p+4))*20;
		// The \posy value is appended in each branch, because text moves it up and images do not.
		Sal.append("{\\pard\\phpg\\posx"+(MargenAncho+Correo.PasaXY(InfImp,p+1))*20+"\\pvpg\\posy");
		if (InfImp[p] == 2) {
			BufferedImage im=Ima[InfImp[p+7]];
			ByteArrayOutputStream png=new ByteArrayOutputStream();
			try {
				ImageIO.write(im,"png",png);
			  } catch (IOException err) {
				// A failed encoding counts an error but still writes the picture group with
				// whatever bytes were produced.
				Err++;
			  }
			Sal.append(y+"{\\pict\\pngblip\\picw"+im.getWidth()+"\\pich"+im.getHeight()+
								 "\\picwgoal"+im.getWidth()*20+"\\pichgoal"+im.getHeight()*20+"\r\n");
			for (byte b : png.toByteArray())
				Sal.append(Integer.toHexString((b&0xff)|0x100).substring(1));
			Sal.append("}");
			p+=8;
		  } else {
			// La Y es la linea base: el parrafo empieza un tamaño de letra arriba
			FontImp f=FS[InfImp[p+7]];
			int est=f.Fuente.getStyle();
			// Size is in tenths of a point, so twice it is twips and a fifth is half points. Size
			// 120 moves Y up 240, 960 to 720, and gives \fs24.
			Sal.append((y-f.Val_I(3)*2)+"\\f"+InfImp[p+7]+"\\fs"+f.Val_I(3)/5);
			// Style bits as in java.awt.Font: 1 bold, 2 italic.
			if ((est & 1) != 0)
				Sal.append("\\b");
			if ((est & 2) != 0)
				Sal.append("\\i");
			if (IDC.TColor != null)
				Sal.append("\\cf"+f.Val_I(5));
			Sal.append(" ");
			int lon=InfImp[p+8]&0xff;
			for (char c : new String(InfImp,p+9,lon).toCharArray()) {
				if (c == '\\' || c == '{' || c == '}')
					Sal.append('\\').append(c);
				 else if (c > 127)
					Sal.append("\\u"+(short)c+"?");
				 else
					Sal.append(c);
			  }
			p+=9+lon;
		  }
		Sal.append("\\par}\r\n");
	  }
  }
void BrincaHoja() {
	Sal.append("\\page\r\n");
  }
// Cerrar el documento y grabarlo
String Fin() {
	// Closes the group opened in the constructor before the file is written.
	Sal.append("}");
	return super.Fin();
  }
}
