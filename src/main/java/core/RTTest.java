package core;

import ui.MainFrame;

/**
 * Classe principal.
 * Responsável pela inicialização do objecto central "PacketMain" e o "MainFrame".
 */
public class RTTest {

	// id's dos tipos de onda
	public static final int SINE 	  = 0;
	public static final int SAWDOWN   = 1;
	public static final int TRIANGLE  = 2;
	public static final int SABERSAW  = 3;

	/**
	 * Main deste programa.
	 * Inicializa o objecto central e entrega-o ao objecto "MainFrame".
	 * @param args Não usados
	 */
    public static void main(String[] args) {
		// inicia a aplicação
		PacketMain p = new PacketMain();
		// PacketMain stays idle until Start is pressed in the frame, which then opens the selected
		// device.
		MainFrame frame = new MainFrame();
		frame.openWindow(p);
    }
}
