import static org.junit.Assert.*;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Cada tipo de reporte mandado por Correo como lo llama el programa de reportes, leido de vuelta
 * de GreenMail. El reporte: tres paginas (la segunda sin seleccionar), dos fonts, dos colores y
 * una imagen.
 */
public class CorreoTest {
	@Rule
	public final GreenMailRule servidor=new GreenMailRule(ServerSetupTest.SMTP);
	/**
	 * Column 10 of "Rojo" is x 60 divided by 6, the character width of font 0. The image is
	 * skipped, page 2 is left out, and \f separates the two pages; "Fin" at x 12 lands in column
	 * 2.
	 */
	static final String TEXTO="Titulo    Rojo\r\nLinea dos\r\n\f  Fin\r\n";
	static final String CAPTURA="Capturar correo de envio y servidor SMTP";
	/**
	 * Index 1 is red, the color of font 1, so only "Rojo" is drawn red.
	 */
	static final Color [] TColor={Color.black,Color.red};
	byte [] Buf=new byte[42];
	/**
	 * Two 51-byte font records. The first is lugar 0, printer font 1, plain, 10 pt, width 6, color
	 * 0. The second is lugar 1, printer font 2, bold, 12 pt, width 7, color 1.
	 */
	byte [] InfF=String.format("%-51s%-51s","0,1,0,100,6,0,0,0,12","1,2,1,120,7,1,0,0,12").getBytes();
	int [] ApPag=new int[3];
	boolean [] pags={true,false,true};
	byte [] Imp,png;
	JFrame F;
	Pantalla PS;

@Before
public void antes() throws Exception {
	// These statics outlive a test, and valorCorregido leaves a server stored in them, so they are
	// cleared here.
	ParmSis.Enviador="";
	ParmSis.Servidor="";
	// The report name that Correo falls back on when DatCor[3] is null.
	System.arraycopy("PRUEBA".getBytes(),0,Buf,1,6);
	// Each value takes three base 100 digits, so 612 is stored as 0,6,12.
	EjemploCorreo.PonXY(Buf,7,612);
	EjemploCorreo.PonXY(Buf,10,792);
	EjemploCorreo.PonXY(Buf,13,36);
	EjemploCorreo.PonXY(Buf,16,36);
	// Byte 21 is the frame flag; byte 33 is the number of font records in InfF.
	Buf[21]=1;
	Buf[33]=2;
	ByteArrayOutputStream b=new ByteArrayOutputStream();
	Texto(b,0,12,0,"Titulo");
	Texto(b,60,12,1,"Rojo");
	Texto(b,0,24,0,"Linea dos");
	// Image record: x digits 0,1,0 give 100, the same digits give y 100, and index 0 follows. The
	// ninth byte, 0, ends page 1.
	b.write(new byte[] {2,0,1,0,0,1,0,0,0});
	ApPag[1]=b.size();
	Texto(b,0,12,0,"Oculta");
	b.write(0);
	ApPag[2]=b.size();
	Texto(b,12,12,0,"Fin");
	b.write(0);
	Imp=b.toByteArray();
	BufferedImage im=new BufferedImage(8,8,BufferedImage.TYPE_INT_RGB);
	java.awt.Graphics g=im.createGraphics();
	g.setColor(Color.red);
	g.fillRect(0,0,8,8);
	b=new ByteArrayOutputStream();
	ImageIO.write(im,"png",b);
	png=b.toByteArray();
	F=new JFrame();
	PS=new Pantalla();
	PS.Vima=new IMAE[] {new IMAE(png)};
	F.add(PS);
	F.setSize(400,300);
	F.setVisible(true);
  }
@After
public void despues() {
	F.dispose();
  }
/**
 * The length is one byte, and PonXY fills bytes 1 and 4 with the same base 100 digits used in Buf.
 */
static void Texto(ByteArrayOutputStream b,int x,int y,int f,String t) {
	byte [] r=new byte[9];
	r[0]=1;
	EjemploCorreo.PonXY(r,1,x);
	EjemploCorreo.PonXY(r,4,y);
	r[7]=(byte)f;
	r[8]=(byte)t.length();
	b.write(r,0,9);
	b.write(t.getBytes(),0,t.length());
  }
/**
 * Entries 0 to 5 are recipient, subject, body, report name, server and sender. Other tests add 6
 * as the password, 8 as an extra file and 9 as a list of recipients.
 */
String [] Datos() {
	String [] d=new String[10];
	d[0]="juan@ejemplo.com";
	d[1]="Reporte";
	d[2]="Cuerpo\r\n";
	d[3]="VENTAS";
	d[4]="127.0.0.1:3025";
	d[5]="remite@ejemplo.com";
	return d;
  }
// Manda el reporte como lo hace el programa y regresa el correo recibido
MimeMessage Manda(int tpc,Correo c) throws Exception {
	assertTrue(c.Error());
	assertTrue(c.Reporte(tpc,Buf,InfF,ApPag,pags,3,new int[] {0},1,Imp,PS,TColor));
	assertTrue(c.Enviar());
	// Always the first message received, so tests that send twice count the messages instead.
	return servidor.getReceivedMessages()[0];
  }
static BodyPart Parte(MimeMessage m,int n) throws Exception {
	return ((Multipart)m.getContent()).getBodyPart(n);
  }
static String Contenido(BodyPart p) throws Exception {
	return new String(p.getInputStream().readAllBytes());
  }
static Thread Hilo(Runnable r) {
	Thread h=new Thread(r);
	h.start();
	return h;
  }
// Espera hasta 10 s el dialogo a la vista con ese titulo
static JDialog Espera(String titulo) {
	// 200 tries at 50 ms each give the 10 s wait.
	for (int i=0;i<200;i++) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && titulo.equals(((JDialog)w).getTitle()))
				return (JDialog)w;
		try {
			Thread.sleep(50);
		  } catch (InterruptedException e) {
		  }
	  }
	return null;
  }
// Cierra el dialogo con el boton de la ventana
static void Cierra(JDialog d) {
	// Sent through the event queue, so the dialog handles it as if the window's close box had been
	// pressed.
	EventQueue.invokeLater(() -> d.dispatchEvent(new WindowEvent(d,WindowEvent.WINDOW_CLOSING)));
  }
static void Oprime(JDialog d,String boton) {
	// Only direct children of the content pane are searched, and the click is queued so this
	// thread never waits on it.
	for (Component c : d.getContentPane().getComponents())
		if (c instanceof JButton && ((JButton)c).getText().equals(boton))
			EventQueue.invokeLater(((JButton)c)::doClick);
  }
@Test
public void texto() throws Exception {
	BodyPart p=Parte(Manda(2,new Correo(F,Datos())),1);
	assertEquals("VENTAS.TXT",p.getFileName());
	assertEquals(TEXTO,Contenido(p));
  }
@Test
public void rtf() throws Exception {
	// Expected numbers: paper 612*20=12240 and margins 36*20=720. "Rojo" sits at posx
	// (36+60)*20=1920 and posy (36+12)*20-120*2=720, with fs 120/5=24. The image is at posy
	// (36+100)*20=2720 with goals of 8*20=160.
	BodyPart p=Parte(Manda(4,new Correo(F,Datos())),1);
	assertEquals("VENTAS.RTF",p.getFileName());
	String r=Contenido(p);
	assertTrue(r.startsWith("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fnil Monospaced;}{\\f1\\fnil Serif;}}"));
	assertTrue(r.contains("{\\colortbl\\red0\\green0\\blue0;\\red255\\green0\\blue0;}"));
	assertTrue(r.contains("\\paperw12240\\paperh15840\\margl720\\margr720\\margt720\\margb720"));
	assertTrue(r.contains("{\\pard\\phpg\\posx1920\\pvpg\\posy720\\f1\\fs24\\b\\cf1 Rojo\\par}"));
	assertTrue(r.contains("{\\pard\\phpg\\posx960\\pvpg\\posy760\\f0\\fs20\\cf0 Fin\\par}"));
	assertTrue(r.contains("\\posy2720{\\pict\\pngblip\\picw8\\pich8\\picwgoal160\\pichgoal160\r\n89504e47"));
	// Two selected pages give exactly one \page.
	assertEquals(1,r.split("\\\\page").length-1);
	assertFalse(r.contains("Oculta"));
	assertTrue(r.endsWith("Fin\\par}\r\n}"));
  }
@Test
public void cuerpo() throws Exception {
	MimeMessage m=Manda(1,new Correo(F,Datos()));
	// The body part is the DatCor[2] body followed by the report text.
	assertTrue(m.isMimeType("text/plain"));
	// El CR LF final es parte del fin de datos de SMTP
	assertEquals(("Cuerpo\r\n"+TEXTO).trim(),m.getContent());
  }
@Test
public void slc() throws Exception {
	BodyPart p=Parte(Manda(8,new Correo(F,Datos())),1);
	assertEquals("VENTAS.SLC",p.getFileName());
	// Expected SLC bytes: each block opens with a tag. Every page gets five bytes, its start
	// fitting one byte here and a selection flag last. The PNG length goes into two base 100
	// digits.
	ByteArrayOutputStream e=new ByteArrayOutputStream();
	e.write(1);
	e.write(Buf);
	e.write(2);
	e.write(InfF);
	e.write(3);
	for (int i=0;i<3;i++)
		e.write(new byte[] {0,0,0,(byte)ApPag[i],(byte)(i == 1 ? 0 : 1)});
	e.write(4);
	e.write(Imp);
	e.write(new byte[] {5,6,0,0,(byte)(png.length/100),(byte)(png.length%100)});
	e.write(png);
	e.write(7);
	for (String n : new String[] {"Monospaced","Serif","SansSerif","Dialog","DialogInput"}) {
		e.write(n.length());
		e.write(n.getBytes());
	  }
	e.write(new byte[] {9,2,0,0,0,0,0,0,2,55,0,0,0,0,8});
	assertArrayEquals(e.toByteArray(),p.getInputStream().readAllBytes());
  }
@Test
public void imagenes() throws Exception {
	MimeMessage m=Manda(16,new Correo(F,Datos()));
	assertEquals(3,((Multipart)m.getContent()).getCount());
	assertEquals("VENTAS_1.png",Parte(m,1).getFileName());
	assertEquals("VENTAS_2.png",Parte(m,2).getFileName());
	BufferedImage p1=ImageIO.read(Parte(m,1).getInputStream());
	BufferedImage p2=ImageIO.read(Parte(m,2).getInputStream());
	// The image is 10 points wider than the 612-point paper, and drawing is shifted 5 to the
	// right.
	assertEquals(622,p1.getWidth());
	assertEquals(792,p1.getHeight());
	// La imagen en (5+36+100, 36+100), el texto rojo cerca de (5+36+60, 36+12) y "Fin" en la pagina 3
	assertEquals(Color.red.getRGB(),p1.getRGB(145,140));
	assertTrue(Pinta(p1,101,40,130,48,Color.red.getRGB()));
	assertTrue(Pinta(p2,53,40,70,48,Color.black.getRGB()));
	assertFalse(Pinta(p2,100,100,120,120,Color.red.getRGB()));
  }
// Hay en el rectangulo un pixel cercano al color rgb
static boolean Pinta(BufferedImage im,int x0,int y0,int x1,int y1,int rgb) {
	// Accepts a pixel when the three channel differences add up to under 200. For example,
	// (200,30,30) against red gives 55+30+30=115.
	for (int x=x0;x<x1;x++)
		for (int y=y0;y<y1;y++) {
			int d=0;
			for (int c=0;c<24;c+=8)
				d+=Math.abs((im.getRGB(x,y)>>c&255)-(rgb>>c&255));
			if (d < 200)
				return true;
		  }
	return false;
  }
@Test
public void nombreYArchivoExtra() throws Exception {
	File extra=File.createTempFile("extra",".txt");
	Files.write(extra.toPath(),"anexo".getBytes());
	String [] d=Datos();
	// With no report name, the name becomes PRUEBA plus today's yyyyMMdd. DatCor[8] is attached as
	// a further part under its own file name.
	d[3]=null;
	d[8]=extra.getPath();
	MimeMessage m=Manda(2,new Correo(F,d));
	assertEquals("PRUEBA"+new SimpleDateFormat("yyyyMMdd").format(new Date())+".TXT",Parte(m,1).getFileName());
	assertEquals(extra.getName(),Parte(m,2).getFileName());
	assertEquals("anexo",Contenido(Parte(m,2)));
  }
@Test
public void clave() throws Exception {
	servidor.setUser("remite@ejemplo.com","remite@ejemplo.com","secreta");
	String [] d=Datos();
	d[6]="secreta";
	assertEquals("Reporte",Manda(2,new Correo(F,d)).getSubject());
	d[6]="mala";
	Correo c=new Correo(F,d);
	// Error is not called here, and Reporte still accepts the report.
	assertTrue(c.Reporte(2,Buf,InfF,ApPag,pags,3,new int[] {0},1,Imp,PS,TColor));
	JDialog [] visto=new JDialog[1];
	Thread h=Hilo(() -> Cierra(visto[0]=Espera("Error al enviar correo")));
	// A wrong password makes Enviar return false and show a dialog, which the helper thread
	// closes; nothing more arrives.
	assertFalse(c.Enviar());
	h.join();
	assertNotNull(visto[0]);
	assertEquals(1,servidor.getReceivedMessages().length);
  }
@Test
public void listaDeDestinatarios() throws Exception {
	File lista=File.createTempFile("lista",".txt");
	// One address per line, and each address gets its own message.
	Files.write(lista.toPath(),"ana@uno.com\r\nluis@dos.com\r\n".getBytes());
	String [] d=Datos();
	d[9]=lista.getPath();
	Manda(2,new Correo(F,d));
	for (String u : new String[] {"ana@uno.com","luis@dos.com"})
		assertEquals(1,servidor.getManagers().getImapHostManager().getInbox(
			servidor.getUserManager().getUserByEmail(u)).getMessageCount());
	d[9]=lista.getPath()+".no";
	// A list file that does not exist makes Error return false.
	assertFalse(new Correo(F,d).Error());
  }
// Un valor rechazado por Aceptar se puede corregir
@Test(timeout=20000)
public void valorCorregido() throws Exception {
	String [] d=Datos();
	// A null server opens the capture dialog. The first Aceptar with an empty field is rejected
	// with an error dialog. After component 3 is filled in, the second Aceptar succeeds and stores
	// the server in ParmSis.
	d[4]=null;
	Hilo(() -> {
		JDialog v=Espera(CAPTURA);
		Oprime(v,"Aceptar");
		Cierra(Espera("Error en correo"));
		((JTextField)v.getContentPane().getComponent(3)).setText("127.0.0.1:3025");
		Oprime(v,"Aceptar");
	  });
	assertEquals("Reporte",Manda(2,new Correo(F,d)).getSubject());
	assertEquals("127.0.0.1:3025",ParmSis.Servidor);
  }
// Cerrar la ventana del dialogo es como Cancelar
@Test(timeout=20000)
public void cierreDelDialogo() throws Exception {
	String [] d=Datos();
	d[4]=null;
	Hilo(() -> Cierra(Espera(CAPTURA)));
	assertFalse(new Correo(F,d).Error());
  }
// Cada Correo manda por su propio servidor
@Test(timeout=20000)
public void sesionPropia() throws Exception {
	// With the second server on port 3026, each message must arrive only at the server named in
	// its own DatCor[4].
	GreenMail otro=new GreenMail(new ServerSetup(3026,"127.0.0.1","smtp"));
	otro.start();
	try {
		Manda(2,new Correo(F,Datos()));
		String [] d=Datos();
		d[4]="127.0.0.1:3026";
		Manda(2,new Correo(F,d));
		assertEquals(1,otro.getReceivedMessages().length);
		assertEquals(1,servidor.getReceivedMessages().length);
	  } finally {
		otro.stop();
	  }
  }
// Servidor en archivo: la ultima linea sin salto cuenta, y con clave se conecta al host del archivo
@Test(timeout=20000)
public void archivoDeServidor() throws Exception {
	File a=File.createTempFile("smtp",".txt");
	// The port line has no final newline but is still read; with a password, the second send still
	// reaches the host given in the file.
	Files.write(a.toPath(),"mail.smtp.host=127.0.0.1\r\nmail.smtp.port=3025".getBytes());
	String [] d=Datos();
	d[4]="archivo="+a.getPath();
	Manda(2,new Correo(F,d));
	servidor.setUser("remite@ejemplo.com","remite@ejemplo.com","secreta");
	d[6]="secreta";
	Manda(2,new Correo(F,d));
	assertEquals(2,servidor.getReceivedMessages().length);
  }
}
