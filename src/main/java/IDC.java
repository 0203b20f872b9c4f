import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * El reporte listo para salir: fonts, papel y margenes de Buf, solo las paginas seleccionadas y
 * las imagenes ya leidas.
 */
class IDC {
	FontImp [] FS=new FontImp[10];
	int Papel,PapelAncho,PapelAlto,MargenAncho,MargenAlto,Marco,Orientacion,Opciones;
	int TotPag;
	int [] ApPag;
	byte [] InfImp;
	BufferedImage [] Ima;
	// Tabla de colores del ultimo reporte, que tambien usa ClipRTF; null es todo negro
	static Color [] TColor;
/**
 * Image slots stay null when IDC reads no image for them, so a record that uses one cannot be
 * drawn.
 */
IDC(byte [] Buf,byte [] InfF,int [] ApPag,
		boolean [] pags,int TotPag,int [] NumIMAE,int TotIma,
		byte [] InfImp,Pantalla PS,Color [] TColor) {
	int i;
	for (i=0;i<10;i++)
		FS[i]=new FontImp();
	// Buf[33] is the number of 51-byte records. Each goes to the slot named in its field 0, and a
	// repeated slot keeps the last record.
	for (i=0;i<Buf[33];i++) {
		FontImp f=new FontImp(InfF,i*51);
		FS[f.Val_I(0)]=f;
	  }
	PapelAncho=Correo.PasaXY(Buf,7);
	PapelAlto=Correo.PasaXY(Buf,10);
	MargenAncho=Correo.PasaXY(Buf,13);
	MargenAlto=Correo.PasaXY(Buf,16);
	Papel=Buf[19];
	Orientacion=Buf[20];
	Marco=Buf[21];
	Opciones=Buf[22];
	// Landscape swaps paper width and height; margins stay as given.
	if (Orientacion == 1) {
		PapelAncho=Correo.PasaXY(Buf,10);
		PapelAlto=Correo.PasaXY(Buf,7);
	  }
	// Solo las paginas seleccionadas, en orden
	this.ApPag=new int[TotPag];
	// Selected pages are packed to the front and this.TotPag counts them. Slots past that count
	// stay 0.
	for (i=0;i<TotPag;i++)
		if (pags[i])
			this.ApPag[this.TotPag++]=ApPag[i];
	this.InfImp=InfImp;
	// Static, so every new IDC replaces the table ClipRTF reads.
	IDC.TColor=TColor;
	Ima=new BufferedImage[TotIma];
	for (i=0;i<TotIma;i++) {
		try {
			// A read error leaves the slot null.
			Ima[i]=ImageIO.read(new ByteArrayInputStream(PS.Vima[NumIMAE[i]].InfIMAE()));
		  } catch (IOException err) {
		  }
	  }
  }
// Dibujar la pagina seleccionada npag
void Pasar(Graphics g,ImageObserver io,int npag) {
	g.setColor(Color.black);
	// Marco 1 frames the area inside the margins.
	if (Marco == 1)
		g.drawRect(MargenAncho,MargenAlto,PapelAncho-2*MargenAncho,PapelAlto-2*MargenAlto);
	int p=ApPag[npag];
	while (InfImp[p] != 0) {
		int x=MargenAncho+Correo.PasaXY(InfImp,p+1);
		int y=MargenAlto+Correo.PasaXY(InfImp,p+4);
		if (InfImp[p] == 2) {
			// Images are placed by their top-left corner; text below is drawn with Y as its
			// baseline.
			g.drawImage(Ima[InfImp[p+7]],x,y,io);
			p+=8;
		  } else {
			FontImp f=FS[InfImp[p+7]];
			int lon=InfImp[p+8]&0xff;
			g.setFont(f.Fuente);
			// Field 5 of the font is an index into TColor.
			g.setColor(TColor == null ? Color.black : TColor[f.Val_I(5)]);
			g.drawString(new String(InfImp,p+9,lon),x,y);
			p+=9+lon;
		  }
	  }
  }
}
