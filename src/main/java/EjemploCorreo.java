import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;

/**
 * Ejemplo de como el programa de reportes llama a Correo: cada linea de un archivo de texto es un
 * texto del reporte, 12 puntos abajo del anterior; una linea que empieza con salto de hoja, o una
 * hoja llena, empieza otra pagina.
 * Uso: EjemploCorreo <tpc> <reporte.txt> [DatCor[0] .. DatCor[9]], con "-" para null.
 */
class EjemploCorreo {
public static void main(String [] args) throws Exception {
	String [] DatCor=new String[10];
	// Arguments from the third on fill DatCor in order; any not given stay null.
	for (int i=0;i<10 && i+2<args.length;i++)
		if (!args[i+2].equals("-"))
			DatCor[i]=args[i+2];
	File FA=new File(args[1]);
	// Carta de 612 x 792 puntos, margenes de 36, vertical, un font
	byte [] Buf=new byte[42];
	// The name is padded so at least 6 bytes exist; only the first 6 go in Buf.
	System.arraycopy((FA.getName()+"      ").getBytes(),0,Buf,1,6);
	PonXY(Buf,7,612);
	PonXY(Buf,10,792);
	PonXY(Buf,13,36);
	PonXY(Buf,16,36);
	Buf[33]=1;
	// One font record padded to 51 bytes: slot 0, printer font 1, 10 points, width 6, color 0.
	byte [] InfF=String.format("%-51s","0,1,0,100,6,0,0,0,12").getBytes();
	String [] lineas=new String(Files.readAllBytes(FA.toPath())).split("\r?\n");
	int [] ApPag=new int[lineas.length+1];
	int TotPag=0;
	// Starting at 720 makes the first line open the first page, as 720+12 passes 720.
	int y=720;
	ByteArrayOutputStream Imp=new ByteArrayOutputStream();
	for (String l : lineas) {
		if (l.startsWith("\f") || y+12 > 720) {
			// A zero ends the previous page before the new page start is recorded.
			if (TotPag > 0)
				Imp.write(0);
			ApPag[TotPag++]=Imp.size();
			y=0;
			l=l.replace("\f","");
		  }
		y+=12;
		byte [] t=l.getBytes();
		byte [] r=new byte[9];
		// Type 1 is text. X and the font slot are left zero.
		r[0]=1;
		PonXY(r,4,y);
		r[8]=(byte)t.length;
		Imp.write(r);
		Imp.write(t);
	  }
	Imp.write(0);
	boolean [] pags=new boolean[TotPag];
	Arrays.fill(pags,true);
	JFrame F=new JFrame("EjemploCorreo");
	Pantalla PS=new Pantalla();
	F.add(PS);
	F.setSize(640,480);
	F.setVisible(true);
	Correo C=new Correo(F,DatCor);
	// Short-circuit: Reporte runs only if Error returned true, and Enviar only if Reporte did.
	boolean enviado=C.Error() &&
		C.Reporte(Integer.parseInt(args[0]),Buf,InfF,ApPag,pags,TotPag,
							new int[0],0,Imp.toByteArray(),PS,null) &&
		C.Enviar();
	System.out.println(enviado ? "Correo enviado" : "Correo no enviado");
	System.exit(enviado ? 0 : 1);
  }
// Poner un numero en tres digitos base 100, como los lee Correo.PasaXY
static void PonXY(byte [] Inf,int Pos,int x) {
	// For example, 612 is stored as 0, 6, 12.
	Inf[Pos]=(byte)(x/10000);
	Inf[Pos+1]=(byte)(x/100%100);
	Inf[Pos+2]=(byte)(x%100);
  }
}
