/*
 * Builds and sends an e-mail that carries a report, using JavaMail over SMTP. The constructor
 * resolves the recipients, sender, SMTP server and password from ParmSis or the DatCor array, and
 * asks the user through a modal dialog when the sender or server is still missing. It then builds
 * the session properties, either from a key=value file or from a host:port string. Reporte renders
 * the report as plain text, RTF, inline text, an SLC record file or one image per page, leaving
 * the result in adn, txa, or vnom and varc. Enviar then turns that shared state into a plain or
 * multipart message and sends it, so Error() should be checked after construction, and Reporte
 * must run before Enviar.
 */
import com.sun.mail.smtp.SMTPTransport;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Label;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

class Correo {
	// Datos Privados de la Clase
	private Properties propiedades;
	private Session sesion;
	/**
	 * Absolute path of the temporary report file that Enviar attaches. It stays null when no file
	 * is produced, and the inline-text case sets it back to null.
	 */
	private String adn;
	private String nom;
	private String fte;
	private String ser;
	private String arc;
	/**
	 * Report text returned by ClipASCII.Fin in the inline-text case, which Enviar appends to the
	 * body text.
	 */
	private String txa;
	/**
	 * Recipient addresses, filled by Destino; cds holds how many of them Enviar turns into
	 * InternetAddress objects.
	 */
	private String [] dst;
	private int cds;
	private String txt;
	private String tit;
	private String pass;
	private JFrame FRM;
	/**
	 * Status of the instance, written by Destino, LeerDatos and the input dialog; Error() returns
	 * it, and false means the constructor stopped early.
	 */
	private boolean reg=true;
	private FileOutputStream ArcCor;
	/**
	 * Set by EscAC on the first failed write so FormaSLC can report failure after closing ArcCor.
	 */
	private boolean HayErrAC;
	private String puerto;
	/**
	 * Download names and temporary file paths of the per-page images, filled in parallel by GenIma
	 * and read by Enviar.
	 */
	private String [] vnom,varc;
	/**
	 * Attachment kind chosen in Reporte: 1 text, 2 RTF, 3 inline text, 4 SLC, 5 images.
	 */
	private int ArchAdj;

	class Dialogo extends JDialog 
		implements ActionListener {
	// Datos Privados de la Clase
	private static final long serialVersionUID = 1L;
	private JFrame sup;
	private JButton [] bt;
	private JTextField [] tx;
	private boolean Idioma;
	/**
	 * Message dialog with one Label per string in et and no buttons, so the user leaves it by
	 * closing the window. Because it is modal, setVisible blocks the caller until it closes.
	 */
	Dialogo(JFrame sup,String Titulo,boolean modal,
								 String [] et) {
		super(sup,Titulo,modal);
		setResizable(false);
		this.sup=sup;
		// The parent stays disabled until DlgEventos re-enables it on window close.
		sup.setEnabled(false);
		Label [] lb; int h,w,dh,dw,t;
		dw=sup.getBounds().width;
		dh=sup.getBounds().height;
		h=w=0;
		getContentPane().setLayout(null);
		lb=new Label[et.length];
		FontMetrics fm=getFontMetrics(getFont());
		Insets xy=getInsets();
		t=0;
		for (int i=0;i<et.length;i++) {
			lb[i]=new Label(et[i]);
			getContentPane().add(lb[i]);
			// Each label is 40 px wider than its text; for example, a 200 px line gives t=240, and
			// after the +10 below the dialog width becomes 250.
			t=40+fm.stringWidth(et[i]);
			if (t>w)
				w=t;
			// Each label adds 5 px above and 5 px below, plus one font height for every label but
			// the last.
			h+=5;
			lb[i].setBounds(xy.right+5,xy.top+5+h,t,fm.getHeight());
			if (i<et.length-1)
				h+=fm.getHeight();
			h+=5;
		  }
		h+=50;
		w+=10;
		// Only the parent's width and height are used, so the dialog is centred on a box of the
		// parent's size measured from the screen origin.
		setBounds((dw-w)/2,(dh-h)/2,w,h);
		setFocusable(true);
		addWindowListener(new DlgEventos());
		setVisible(true);
	  }
	/**
	 * Input dialog for the sender address and the SMTP server. A field already known through fte
	 * or ser is shown filled and disabled, so the user only types the missing value.
	 */
	Dialogo(JFrame sup,boolean Idioma) {
		super(sup,"",true);
		setResizable(false);
		this.sup=sup;
		this.Idioma=Idioma;
		sup.setEnabled(false);
		String [] et=new String[3];
		JLabel [] lb;
		bt=new JButton[2];
		tx=new JTextField[2];
		lb=new JLabel[2];
		int y;
		int ht;
		if (Idioma) {
			et[0]=new String("Capturar correo de envio y servidor SMTP");
			et[1]=new String("Dirección de correo del enviador");
			et[2]=new String("Servicio servidor SMTP");
		  } else {
			et[0]=new String("Capture invoice mail SMTP host server");
			et[1]=new String("E-Mail sender address");
			et[2]=new String("SMTP host server service");
		  }
		setTitle(et[0]);
		int dw=sup.getBounds().width;
		int dh=sup.getBounds().height;
		int w=350;
		int h=200;
		getContentPane().setLayout(null);
		setBounds((dw-w)/2,(dh-h)/2,w,h);
		Font fn=getFont();
		FontMetrics fm=getFontMetrics(fn);
		ht=fm.getAscent()+fm.getDescent();
		y=ht;
		lb[0]=new JLabel(et[1]);
		getContentPane().add(lb[0]);
		lb[0].setBounds(10,y,w-25,ht);
		y+=ht+5;
		tx[0]=new JTextField(30);
		getContentPane().add(tx[0]);
		tx[0].setBounds(10,y,w-25,ht+6);
		y+=ht+11;
		lb[1]=new JLabel(et[2]);
		getContentPane().add(lb[1]);
		lb[1].setBounds(10,y,w-25,ht);
		y+=ht+5;
		tx[1]=new JTextField(30);
		getContentPane().add(tx[1]);
		tx[1].setBounds(10,y,w-25,ht+6);
		y+=ht+18;
		bt[0]=new JButton("Aceptar");
		bt[1]=new JButton("Cancelar");
		bt[0].addActionListener(this);
		bt[1].addActionListener(this);
		getContentPane().add(bt[0]);
		getContentPane().add(bt[1]);
		int wb=90;
		// Centres the two 90 px buttons and the 20 px gap between them: (350-180-20)/2 gives x=75,
		// and the second button starts at 185.
		int x=(w-2*wb-20)/2;
		bt[0].setBounds(x,y,wb,ht+12);
		bt[1].setBounds(x+20+wb,y,wb,ht+12);
		setFocusable(true);
		addWindowListener(new DlgEventos());
		if (fte != null) {
			tx[0].setText(fte);
			tx[0].setEnabled(false);
		 } 
		if (ser != null) {
			tx[1].setText(ser);
			tx[1].setEnabled(false);
		 }
		setVisible(true);
	  }
	/**
	 * Rejects an empty value or one starting with a space and keeps the dialog open. On success
	 * reg is set to true, which LeerDatos reads once the modal setVisible returns. A field that the
	 * user can type in is read again on every try, so a rejected value can be corrected.
	 */
	private void Aceptar() {
		if (tx[0].isEnabled()) {
			String t=tx[0].getText();
			if (t != null) {
				fte=t;
				ParmSis.Enviador=t;
			 }
		  }
		if (tx[1].isEnabled()) {
			String t=tx[1].getText();
			if (t != null) {
				ser=t;
				ParmSis.Servidor=t;
			 }
		  }
		boolean r=false;
		if (fte == null || ser == null)
			r=true;
		if (fte != null) {
			int l=fte.length();
			if (l == 0)
				r=true;
			 else {
				byte [] b=fte.getBytes();
				if (b[0] == 0x20)
					r=true;
			  }
		  }
		if (ser != null) {
			int l=ser.length();
			if (l == 0)
				r=true;
			 else {
				byte [] b=ser.getBytes();
				if (b[0] == 0x20)
					r=true;
			  }
		  }
		if (r) {
			String tt; String [] tq=new String[2];
			if (Idioma) {
				tt=new String("Error en correo");
				tq[0]=new String("Falta información para enviar el correo correctamente.");
				tq[1]=new String("Favor de dar el correo origen así como el el servidor SMTP.");
			  } else {
				tt=new String("E-Mail error");
				tq[0]=new String("Information is missing to correctly send the e-mail.");
				tq[1]=new String("Please provide the sender´s e-mail address and the SMTP host service.");
			  }
			// Keeps this input dialog inactive while the modal error message is open, then
			// re-enables it so the user can correct the fields.
			setEnabled(false);
			new Dialogo(FRM,tt,true,tq);
			setEnabled(true);
			return;
		  }
		reg=true;
		sup.setEnabled(true);
		dispose();
	  }
	/**
	 * reg=false makes LeerDatos return false, which stops the constructor before any session is
	 * built.
	 */
	private void Cancelar() {
		reg=false;
		sup.setEnabled(true);
		dispose();
	  }
	public void actionPerformed(ActionEvent e) {
		Object ob=e.getSource();
		if (ob == bt[0])
			Aceptar();
		if (ob == bt[1])
			Cancelar();
	  }
	/**
	 * Re-enables the parent when a dialog is closed from its frame. This is the only way out of
	 * the message dialog, and it leaves reg unchanged for the input dialog.
	 */
	class DlgEventos extends WindowAdapter {
	public void windowClosing(WindowEvent e) {
		sup.setEnabled(true);
	  }
	}
	}
// Construccion de la instancia de Correo
Correo(JFrame F,String [] DatCor) {
	this.FRM=F;
	adn=fte=ser=txa=null;
	vnom=varc=null;
	// Recipients are resolved first, and a false result ends construction with reg false.
	reg=Destino(DatCor[0],DatCor[9]);
	if (!reg)
		return;
	tit=DatCor[1];
	txt=DatCor[2];
	nom=DatCor[3];
	if (tit == null)
		tit=new String("Sin asunto");
	if (txt == null)
		txt=new String();
	fte=ParmSis.SacarEnviador();
	ser=ParmSis.SacarServidor();
	pass=ParmSis.SacarClave();
	// A value stored in ParmSis takes priority, and an empty stored value falls back to the
	// matching DatCor slot.
	if (fte.length() == 0)
		fte=DatCor[5];
	if (ser.length() == 0)
		ser=DatCor[4];
	if (pass.length() == 0)
		pass=DatCor[6];
	arc=DatCor[8];
	// The dialog opens only when the sender or server is still null after the fallbacks.
	if (fte == null || ser == null)
		reg=LeerDatos();
	if (!reg)
		return;
	// Obtener un objeto propiedades
	propiedades=new Properties();
	// A server of the form "archivo=<path>" names a properties file; for example
	// "archivo=smtp.cfg" reads smtp.cfg. No auth property is added in this branch, so the file
	// must provide any it needs.
	if (ser.startsWith("archivo=") && ser.length() > 8) {
		File FS=new File(ser.substring(8));
		FileInputStream FIS;
		try {
			FIS=new FileInputStream(FS);
		  } catch (FileNotFoundException err) {
			Error(err.getMessage());
			reg=false;
			return;
		  }
		int lon=(int)FS.length();
		byte [] Inf=new byte[lon];
		try {
			FIS.read(Inf);
			FIS.close();
		  } catch (IOException err) {
			Error(err.getMessage());
			reg=false;
			return;
		  }
		int api,ncar,i,sub;
		api=ncar=0;
		// Parses key=value lines. CR bytes are ignored, so both LF and CR LF endings work. The end
		// of the file ends the last line too.
		for (i=0;i<=Inf.length;i++) {
			if (i < Inf.length && Inf[i] == 0x0d)
				continue;
			if (i == Inf.length || Inf[i] == 0x0a) {
				String linea=new String(Inf,api,ncar);
				api=i+1;
				ncar=0;
				sub=linea.indexOf("=");
				// A line counts only if its key has at least 5 characters and its value is not
				// empty. For example "mail.smtp.port=25" gives key "mail.smtp.port" and value
				// "25", while "a=b" and "mail.smtp.host=" are skipped.
				if (sub >= 5 && sub != linea.length()-1) {
					String prop=linea.substring(0,sub);
					String val=linea.substring(sub+1);
					propiedades.put(prop,val);
				 }
			  } else
				ncar++;
		  }
	  } else {
		// A server string "host:587" becomes host "host" and port "587". A trailing colon, as in
		// "host:", is not split, and the whole string is used as the host.
		int sub=ser.indexOf(":");
		puerto=null;
		if (sub != -1 && sub != ser.length()-1) {
			puerto=ser.substring(sub+1);
			ser=ser.substring(0,sub);
		  }
		propiedades.put("mail.smtp.host",ser);
		if (puerto != null)
			propiedades.put("mail.smtp.port",puerto);
		// Turns on SMTP authentication whenever a password exists, which pairs with the
		// t.connect(fte,pass) path in Enviar.
		if (pass != null)
			propiedades.put("mail.smtp.auth","true");
	  }
	// Each Correo gets its own session, so it sends with its own properties.
	sesion=Session.getInstance(propiedades,null);
	sesion.setDebug(false);
  }
// Encontrar destinatarios
private boolean Destino(String d,String n) {
	if (n != null) {
		Vector <String> v=new Vector<String>();
		FileInputStream f;
		try {
			f=new FileInputStream(n);
		  } catch (FileNotFoundException io) {
			return false;
		  }
		byte [] b=new byte [2048];
		int i=0;
		cds=0;
		try {
			// Cada destinatario ocupa una linea terminada en CR LF
			int c;
			while ((c=f.read()) != -1) {
				b[i]=(byte)c;
				// At each CR the bytes gathered so far become one recipient, and the next byte
				// (the LF) is read and dropped. A last line without a CR is never added, and an
				// empty file leaves cds at 0.
				if (b[i] == 0x0d) {
					v.add(new String(b,0,i));
					i=0;
					cds++;
					f.read();
				 } else if (i < b.length-1)
					i++;
			  }
		  } catch (IOException e) {
		  } finally {
			try {
				f.close();
			  } catch (IOException e) {
			  }
		  }
		dst=new String[cds];
		for (i=0; i<cds; i++)
			dst[i]=v.get(i);
		return true;
	  }
	cds=1;
	dst=new String[cds];
	dst[0]=d;
	if (d == null)
		return false;
	return true;
  }
// Estado de la instancia Correo
public boolean Error() {
	return reg;
  }
/**
 * The dialog is modal, so reg is read only after the user accepts, cancels or closes it.
 */
private boolean LeerDatos() {
	// Only Aceptar makes reg true; closing the window leaves it false, as Cancelar does
	reg=false;
	new Dialogo(FRM,ParmSis.SacarIdioma());
	return reg;
  }
// Tomar la información para dar el reporte
public boolean Reporte(int tpc,byte [] Buf,byte [] InfF,
											 int [] ApPag,boolean [] pags,
											 int TotPag,int [] NumIMAE,
											 int TotIma,byte [] InfImp,
											 Pantalla PS,Color [] TColor)
	{
	// Later bit tests override earlier ones, so the highest set bit wins: tpc=5 first sets 3
	// through bit 1, then 2 through bit 4, which gives RTF. tpc=0 keeps text.
	ArchAdj=1;
	if ((tpc & 1) != 0)
		ArchAdj=3;
	if ((tpc & 2) != 0)
		ArchAdj=1;
	if ((tpc & 4) != 0)
		ArchAdj=2;
	if ((tpc & 8) != 0)
		ArchAdj=4;
	if ((tpc & 16) != 0)
		ArchAdj=5;
	// The default name is six bytes of Buf starting at offset 1, then the year and a two-digit
	// month and day; month 3 and day 7 append "03" and "07".
	if (nom == null) {
		Calendar FH=Calendar.getInstance();
		int axo=FH.get(Calendar.YEAR); 
		int mes=FH.get(Calendar.MONTH); mes++;
		int dia=FH.get(Calendar.DATE);
		nom=new String(Buf,1,6);
		nom=nom.concat(new String(Integer.toString(axo)));
		if (mes < 10)
			nom=nom.concat("0");
		nom=nom.concat(new String(Integer.toString(mes)));
		if (dia < 10)
			nom=nom.concat("0");
		nom=nom.concat(new String(Integer.toString(dia)));
	  }
	// Only kinds 1, 2 and 4 get an extension here; GenIma names the images itself, and the
	// inline-text kind produces no file.
	if (ArchAdj == 1)
		nom=nom.concat(".TXT");
	if (ArchAdj == 2)
		nom=nom.concat(".RTF");
	if (ArchAdj == 4)
		nom=nom.concat(".SLC");
	// Crear el archivo temporal
	File s=null;
	// The temporary file lives until the JVM exits, so Enviar can still read it at adn after
	// Reporte returns.
	if (!(ArchAdj == 3 || ArchAdj == 5)) {
		try {
			s=File.createTempFile("TMP",".tmp");
		  } catch (IOException io) {
			Error(io.getMessage());
			return false;
		  }
		adn=s.getAbsolutePath();
		s.deleteOnExit();
	  }
	// SLC output is written straight from the raw arrays by FormaSLC, without building an IDC.
	if (ArchAdj == 4) {
		if (FormaSLC(s,Buf,InfF,ApPag,pags,TotPag,NumIMAE,
										 TotIma,InfImp,PS,TColor))
			return true;
		return false;
	  }
	IDC idc=new IDC(Buf,InfF,ApPag,pags,TotPag,NumIMAE,TotIma,
									InfImp,PS,TColor);
	// Cases 1 to 3 follow the same pattern: load every page, call BrincaHoja between pages, stop
	// at the first error, and call Fin only when no error occurred.
	switch (ArchAdj) {
		case 1:
			ClipASCII ds=new ClipASCII(null,InfImp,idc.FS,
																 idc.Papel,idc.PapelAncho,idc.PapelAlto,
																 idc.MargenAncho,idc.MargenAlto,
																 idc.Marco,idc.Orientacion,
																 true,
																 idc.FS[0].PuntosX,
																 false,
																 adn,
																 false);
			if (ds == null)
				return false;
			if (ds.HayError() > 0){
				ds=null;
				return false;
			  }
			ds.PonFrame(FRM);
			for (int i=0;i<idc.TotPag;i++) {
				ds.CargaPagina(idc.ApPag[i],-1,-1,0);
				if (ds.HayError() > 0)
					break;
				if (i < idc.TotPag-1)
					ds.BrincaHoja();
				if (ds.HayError() > 0)
					break;
			  }
			if (ds.HayError() == 0){
				ds.Fin();
				ds=null;
				break;
			  }
			ds=null;
			return false;
		case 2:
			Graphics g=PS.getGraphics();
			ClipRTF RTF=new ClipRTF(null,idc.InfImp,idc.FS,
															idc.Papel,idc.PapelAncho,
															idc.PapelAlto,
															idc.MargenAncho,
															idc.MargenAlto,
															idc.Marco,
															idc.Orientacion,
															true,
															idc.FS[0].PuntosX,
															false,
															adn,
															g,idc.Ima,
															idc.Opciones);
			if (RTF == null)
				return false;
			if (RTF.HayError() > 0){
				RTF=null;
				return false;
			  }
			RTF.PonFrame(FRM);
			for (int i=0;i<idc.TotPag;i++) {
				RTF.CargaPagina(idc.ApPag[i],-1,-1,0);
				if (RTF.HayError() > 0)
					break;
				if (i < idc.TotPag-1)
					RTF.BrincaHoja();
				if (RTF.HayError() > 0)
					break;
			  }
			if (RTF.HayError() == 0){
				RTF.Fin();
				RTF=null;
				break;
			  }
			RTF=null;
			return false;
		case 3:
			ClipASCII texto=new ClipASCII(null,idc.InfImp,
																		idc.FS,
																		idc.Papel,idc.PapelAncho,
																		idc.PapelAlto,
																		idc.MargenAncho,
																		idc.MargenAlto,
																		idc.Marco,idc.Orientacion,
																		true,idc.FS[0].PuntosX,
																		false,
																		adn,
																		true);
			// The last constructor argument true selects text returned by Fin instead of a file,
			// so adn is cleared and Enviar attaches nothing for the report.
			if (texto == null)
				return false;
			if (texto.HayError() > 0){
				texto=null;
				return false;
			  }
			texto.PonFrame(FRM);
			for (int i=0;i<idc.TotPag;i++) {
				texto.CargaPagina(idc.ApPag[i],-1,-1,0);
				if (texto.HayError() > 0)
					break;
				if (i < idc.TotPag-1)
					texto.BrincaHoja();
				if (texto.HayError() > 0)
					break;
			  }
			if (texto.HayError() == 0){
				txa=texto.Fin();
				texto=null;
				adn=null;
				break;
			  }
			texto=null;
			return false;
		case 5:
			if (!GenIma(idc,nom))
				return false;
	  }
	return true;
  }
// Envio del email con el reporte correspondiente
public boolean Enviar() {
	try {
		Message msg=new MimeMessage(sesion);
		InternetAddress Ifte=new InternetAddress(fte);
		msg.setFrom(Ifte);
		InternetAddress Idst[]=new InternetAddress[cds];
		for (int i=0; i<cds; i++)
			Idst[i]=new InternetAddress(dst[i]);
		msg.setRecipients(Message.RecipientType.TO,Idst);
		msg.setSubject(tit);
		// A single text/plain message is sent only for inline text with no extra file; every other
		// case builds a multipart message ordered as body, report file, extra file, then page
		// images.
		if (ArchAdj == 3 && arc == null){
			msg.setContent(txt+txa,"text/plain");
		 } else {
			BodyPart mB=new MimeBodyPart();
			if (txa == null)
				mB.setText(txt);
				else
				mB.setText(txt+txa);
			Multipart mp=new MimeMultipart();
			mp.addBodyPart(mB);
			if (adn != null){
				mB=new MimeBodyPart();
				DataSource source=new FileDataSource(adn);
				mB.setDataHandler(new DataHandler(source));
				mB.setFileName(nom);
				mp.addBodyPart(mB);
			  }
			if (arc != null) {
				mB=new MimeBodyPart();
				DataSource source=new FileDataSource(arc);
				mB.setDataHandler(new DataHandler(source));
				// The extra file takes the report name only when there is no report file and no
				// images; otherwise it keeps its own file name.
				if (adn == null && vnom == null)
					mB.setFileName(nom);	
					else
					mB.setFileName(new File(arc).getName());
				mp.addBodyPart(mB);
			  }
			if (vnom != null) {
				for (int nima=0;nima<vnom.length;nima++){
					mB=new MimeBodyPart();
					DataSource source=new FileDataSource(varc[nima]);
					mB.setDataHandler(new DataHandler(source));
					mB.setFileName(vnom[nima]);
					mp.addBodyPart(mB);
				  }
			  }
			msg.setContent(mp);
		  }
		// With no password, the default transport sends using only the session properties. With a
		// password, it connects to the session's host (mail.smtp.host), logs in as the sender, and
		// sends through that connection.
		if (pass == null) {
			Transport.send(msg);
			return true;
		  }
		// The transport is closed in finally, so the connection is released even when login or
		// sending fails.
		SMTPTransport t=(SMTPTransport)sesion.getTransport("smtp");
		try {
			t.connect(fte,pass);
			t.sendMessage(msg,msg.getAllRecipients());
		  } finally {
			t.close();
		  }
	  } catch (MessagingException me) {
		String te=me.toString();
		int lon=te.length();
		String [] tex=new String[2];
		int i;
		// The exception text is split in two for the dialog at the first space, colon, period or
		// control character found from the middle onward. For a 40-character text with a space at
		// index 25, the parts are 0..24 and the text from 25 on; if no such character is found,
		// the second part is empty.
		for (i=lon/2;i<lon;i++)
			if ((te.charAt(i)==' ') || (te.charAt(i)==':')
		      || (te.charAt(i)=='.') || (te.charAt(i)<32))
				break;
		tex[0]=te.substring(0,i);
		tex[1]=te.substring(i);
		String tt; String [] tq=new String[4];
		if (ParmSis.SacarIdioma()) {
			tt=new String("Error al enviar correo");
			tq[0]=new String("No se pudo enviar el correo - Error en el mensaje.");
			tq[1]=new String("Favor de revisar que todos los parámetros estén correctos.");
			tq[2]=tex[0];
			tq[3]=tex[1];
		  } else {
			tt=new String("Error sending E-Mail");
			tq[0]=new String("The message could not be sent - Error delevering the mail.");
			tq[1]=new String("Please ensure that all the parameters are correct.");
			tq[2]=tex[0];
			tq[3]=tex[1];
		  }
		new Dialogo(FRM,tt,true,tq);
		return false;
	  }
	return true;
  }
// Pasar el valor de XY de la pagina
static int PasaXY(byte [] Inf,int Pos) {
	int x=Inf[Pos]*10000;
	x=x+(Inf[Pos+1]*100);
	x=x+Inf[Pos+2];
	return x;
 }
// Llenar informacion de correo
private boolean FormaSLC(File FS,byte [] Buf,byte [] InfF,
												 int [] ApPag,boolean [] pags,int TotPag,
												 int [] NumIMAE,int TotIma,
												 byte [] InfImp,Pantalla PS,Color [] TColor)
														{
	try {
		ArcCor=new FileOutputStream(FS);
	  } catch (FileNotFoundException err) {
		Error(err.getMessage());
		return false;
	  }
	HayErrAC=false;
	byte [] aux=new byte[6];
	aux[0]=1;
	EscAC(aux,1);
	EscAC(Buf,42);
	aux[0]=2;
	EscAC(aux,1);
	EscAC(InfF,51*Buf[33]);
	aux[0]=3;
	EscAC(aux,1);
	// Pasar informacion de paginas
	int i,j;
	for (i=0;i<TotPag;i++) {
		// Each page record holds ApPag[i] as four base-100 digits followed by a 1 or 0 for
		// pags[i]; no page count is written before these records.
		PasaI4(ApPag[i],aux);
		aux[4]=0;
		if (pags[i])
			aux[4]=1;
		EscAC(aux,5);
	  }
	// Pasar información del impreso
	aux[0]=4;
	EscAC(aux,1);
	int totinf=InfImp.length;
	i=0;
	while (totinf > 0) {
		int nce=1024;
		if (nce > totinf)
			nce=totinf;
		EscAC(InfImp,i,nce);
		i=i+nce;
		totinf=totinf-nce;
	  }
	// Pasar imagenes
	aux[0]=5;
	EscAC(aux,1);
	for (i=0;i<TotIma;i++) {
		// Each image is tag 6, then its length as four base-100 digits, then its bytes written in
		// chunks of at most 1024.
		aux[0]=6;
		EscAC(aux,1);
		int LonIMA=PS.Vima[NumIMAE[i]].LonIMAE();
		PasaI4(LonIMA,aux);
		EscAC(aux,4);
		byte [] InfIMA=PS.Vima[NumIMAE[i]].InfIMAE();
		j=0;
		while (LonIMA > 0) {
			int nce=1024;
			if (nce > LonIMA)
				nce=LonIMA;
			EscAC(InfIMA,j,nce);
			j=j+nce;
			LonIMA=LonIMA-nce;
		  }
	  }
	// Nombres de Fonts
  aux[0]=7;
  EscAC(aux,1);
  // Five font names, each written as one length byte followed by its bytes.
  for (i=0;i<5;i++) {
  	String NF=ParmSis.SacarFontImp(i+1);
  	byte [] BNF=NF.getBytes();
  	aux[0]=(byte)BNF.length;
  	EscAC(aux,1);
  	EscAC(BNF,BNF.length);
  }
  // Informacion de color
  if (TColor !=  null){
		aux[0]=9;
		aux[1]=(byte)TColor.length;
		EscAC(aux,2);
  	for (i=0;i<TColor.length;i++){
			// Each channel is split into two base-100 digits, so a red of 255 is written as 2 and
			// 55.
			aux[0]=(byte)(TColor[i].getRed()/100);
			aux[1]=(byte)(TColor[i].getRed()%100);
			aux[2]=(byte)(TColor[i].getGreen()/100);
			aux[3]=(byte)(TColor[i].getGreen()%100);
			aux[4]=(byte)(TColor[i].getBlue()/100);
			aux[5]=(byte)(TColor[i].getBlue()%100);
			EscAC(aux,6);
	  	}
  	}
  // Fin de Archivo
  aux[0]=8;
  EscAC(aux,1);  	
  // Cerrar archivo
	try {
		ArcCor.close();
	  } catch (IOException err) {
		Error(err.getMessage());
		return false;
	  }
	// Verificar errores
	if (HayErrAC)
		return false;
	return true;
}
// Escribir buffer en el archivo del reporte
private void EscAC(byte [] Inf,int ncar) {
	if (HayErrAC)
		return;
	try {
		ArcCor.write(Inf,0,ncar);	
	  } catch (IOException err) {
		Error(err.getMessage());
		HayErrAC=true;
		return;
	  }
 }
private void EscAC(byte [] Inf,int pos,int ncar) {
	if (HayErrAC)
		return;
	try {
		ArcCor.write(Inf,pos,ncar);	
	  } catch (IOException err) {
		Error(err.getMessage());
		HayErrAC=true;
		return;
	  }
 }
// Pasar un entero a cuatro bytes
private void PasaI4(int i,byte [] aux) {
	int parteAlta=i/10000;
	int parteBaja=i%10000;
	aux[0]=(byte)(parteAlta/100);
	aux[1]=(byte)(parteAlta%100);
	aux[2]=(byte)(parteBaja/100);
	aux[3]=(byte)(parteBaja%100);
}
// Poner el mesaje de error
private void Error(String let) {
	JOptionPane.showMessageDialog(FRM,let,"Error en Correo",
																JOptionPane.ERROR_MESSAGE);
}
/**
 * Renders each page into its own temporary image file in the format chosen by
 * ParmSis.SacarTipoIMA. One ImageWriter is reused, and its output is switched for each page.
 */
boolean GenIma(IDC idc,String nom){
	String EXT=MenuSis.NomIMA[ParmSis.SacarTipoIMA()];
	vnom=new String[idc.TotPag];
	varc=new String[idc.TotPag];
	// Drops everything from the first dot, so "rep.x" becomes "rep", while a name ending in a dot
	// is kept as is.
	int sub=nom.indexOf(".");
	if (sub != -1 && sub != nom.length()-1)
		nom=nom.substring(0,sub);
	Iterator<ImageWriter> writers=ImageIO.getImageWritersByFormatName(EXT);
	ImageWriter writer=writers.next();
	if (writer == null)
		return false;
	// Verificar si hay extensiones
	boolean Extender=false;
	// Checks the first ten FS entries. If any defined entry has Val_I(3) above 1200 or Val_D(8)
	// below 10, the canvas grows by half in each direction and drawing is scaled by 1.5.
	for (sub=0;sub<10;sub++){
		if (idc.FS[sub].Definido){
			if (idc.FS[sub].Val_I(3) > 1200)
				Extender=true;
			if (idc.FS[sub].Val_D(8) < 10)
				Extender=true;
		  }
	  }
	int xext=0;
	int yext=0;
	if (Extender){
		xext=idc.PapelAncho/2;
		yext=idc.PapelAlto/2;
	  }
	// Recorrer las paginas
	for (int npag=0;npag<idc.TotPag;npag++){
		// With PapelAncho 600 and PapelAlto 800 the extended image is 910 by 1200. A page scaled
		// 1.5 to 900 wide fits after the 5 px shift, with 5 px to spare on the right.
		BufferedImage bi=new BufferedImage(idc.PapelAncho+10+xext,
																			 idc.PapelAlto+yext,
																			 BufferedImage.
																			 TYPE_INT_RGB);
		Graphics2D g=bi.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0,0,idc.PapelAncho+10+xext,idc.PapelAlto+yext);
		g.translate(5,0);
		if (xext > 0){
			AffineTransform TX=new AffineTransform();
			TX.setToScale(1.5,1.5);
			g.transform(TX);
		  }
		RenderingHints gh=new RenderingHints(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		gh.put(RenderingHints.KEY_RENDERING,
					 RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHints(gh);
		idc.Pasar(g,null,npag);
		// Grabar la imagen a un archivo temporal
		File f;
		try {
			f=File.createTempFile("TMP","."+EXT);
			f.deleteOnExit();
			ImageOutputStream ios=ImageIO.createImageOutputStream(f);
			writer.setOutput(ios);
			writer.write(bi);
			ios.close();
		  } catch (IOException io) {
			Error(io.getMessage());
			return false;
		  }
		varc[npag]=f.getAbsolutePath();
		// Three pages named "rep" become "rep_1", "rep_2" and "rep_3", each followed by a dot and
		// the format name; a single page gets just "rep" plus the extension.
		if (idc.TotPag > 1)
			vnom[npag]=nom+"_"+(npag+1)+"."+EXT;
			else
			vnom[npag]=nom+"."+EXT;
	  }
	return true;
  }
}
