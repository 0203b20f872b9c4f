class MenuSis {
	// Extensiones de las imagenes que se pueden generar
	static final String [] NomIMA={"png","jpg","gif","bmp"};
}
