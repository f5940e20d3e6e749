package ui;

import core.PacketMain;

import instruments.MeuInstrRT;
import instruments.SineInstRT;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jm.JMC;
import jm.audio.Instrument;
import jm.audio.RTMixer;
import jm.music.rt.RTLine;

import jpcap.JpcapCaptor;
import jpcap.NetworkInterface;

import melodies.RealtimeMelody;
import melodies.ThreadMelody;

/**
 * Janela principal para controlo do programa.
 * Necessita de uma instância da classe PacketMain, passada em openWindow.
 */
public class MainFrame extends JFrame implements ActionListener, JMC {

	// constantes
	/**
	 * These ids match the positions in instrumentNames and repeat the ones in RTTest.
	 */
	public static final int SINE = 0;
	public static final int SAWDOWN = 1;
	public static final int TRIANGLE = 2;
	public static final int SABERSAW = 3;

	/** Necessário para não produzir um warning por parte do javac.*/
	private static final long serialVersionUID = 8707918700206249889L;

	// JComponents
	private JLabel packets;
	private JButton startButton, stopButton;
	private JComboBox comboBoxDevice;
	private JComboBox[] comboBoxIntrument;
	private JComboBox[] comboBoxFunction;
	private JComboBox[] comboBoxProtocol;

	// nomes para a JComboBox em comboboxInstrument
	private String[] instrumentNames = {
		"SINE_WAVE",
		"SAWDOWN_WAVE",
		"TRIANGLE_WAVE",
		"SABERSAW_WAVE",
	};
	// nomes para a JComboBox em comboboxFunction
	private String[] functionNames = {
		"Tamanho Médio de Pacotes",
		"Número de Pacotes/s",
	};
	// nomes dos métodos para a JComboBox em comboboxFunction
	private String[] function = {
		"getAveragePacketSize",
		"getNumberOfPacketsPerSecond",
		
	};
	// nomes dos protocolos para a JComboBox em comboboxProtocol
	private String[] protocolNames = {
		"TCP",
		"UDP",
		"ICMP",
		"OTHER",
	};

	// dispositivos de captura de pacotes
	private NetworkInterface[] devices;

	// objeto que contém o "universo" dos objetos a controlar
	private PacketMain p;
	private int sampleRate = 44100;
	private RTMixer rtm;
	private ThreadMelody melody1;
	private ThreadMelody melody2;
	private ThreadMelody melody3;
	private ThreadMelody melody4;
	/**
	 * This holds the same four threads as melody1 to melody4 and is refilled on each Start.
	 */
	private ThreadMelody[] melodies = new ThreadMelody[4];

	/**
	 * Construtor.
	 */
	public MainFrame() {

		// inicializar título
		this.setTitle("Main Window");

		// inicializar componentes gráficos
		JPanel panel = new JPanel(new BorderLayout());

		JPanel panel1 = new JPanel(new FlowLayout());
		startButton = new JButton("Start");
		startButton.setActionCommand("Start");
		startButton.addActionListener(this);
		panel1.add(startButton);

		stopButton = new JButton("Stop");
		stopButton.setActionCommand("Stop");
		stopButton.addActionListener(this);
		panel1.add(stopButton);

		panel.add(panel1, BorderLayout.SOUTH);

		packets = new JLabel("Started.");

		devices = JpcapCaptor.getDeviceList();
		// On null the constructor stops here, before any panel is added to the frame's content
		// pane.
		if (devices == null) {
			// nenhuma permissão, cabo desconectado ...
			JOptionPane.showMessageDialog(this, "No device found.");
			return;
		}
		String[] names = new String[devices.length];

		for(int i=0;i<names.length;i++){
			// The description is shown when present, and otherwise the raw device name.
			names[i]=devices[i].description==null?devices[i].name:devices[i].description;
		}
		comboBoxDevice = new JComboBox(names);
		panel.add(comboBoxDevice, BorderLayout.NORTH);


		// painel central
		JPanel centerPanel = new JPanel(new GridLayout(1, 3));
		JLabel labelInstrument = new JLabel("Selecione Instrumento"); // label principal
		JPanel panelInstrument = new JPanel(new FlowLayout());
		// There are four rows, one per mixer line and melody thread, and every per-row array must
		// keep this length.
		comboBoxIntrument = new JComboBox[4];   // onde o user escolhe os instrumentos
		JLabel labelFunction = new JLabel("Selecione Método"); // label principal
		JPanel panelFunction = new JPanel(new FlowLayout());
		comboBoxFunction = new JComboBox[4];   // onde o user escolhe os métodos
		JLabel labelProtocol = new JLabel("Selecione Protocolo           "); // label principal
		JPanel panelProtocol = new JPanel(new FlowLayout());
		comboBoxProtocol = new JComboBox[4];   // onde o user escolhe os protocolos

		// construção do painel dos instrumentos
		panelInstrument.add(labelInstrument);
		for (int i = 0; i < 4; i++) {
			comboBoxIntrument[i] = new JComboBox(instrumentNames);
			panelInstrument.add(comboBoxIntrument[i]);
		}
		// GridLayout ignores these BorderLayout constraints and places the panels in the order
		// they are added.
		centerPanel.add(panelInstrument, BorderLayout.WEST);

		// construção do painel das funções
		panelFunction.add(labelFunction);
		for (int i = 0; i < 4; i++) {
			comboBoxFunction[i] = new JComboBox(functionNames);
			panelFunction.add(comboBoxFunction[i]);
		}
		centerPanel.add(panelFunction, BorderLayout.CENTER);

		// construção do painel dos protocolos
		panelProtocol.add(labelProtocol);
		for (int i = 0; i < 4; i++) {
			comboBoxProtocol[i] = new JComboBox(protocolNames);
			panelProtocol.add(comboBoxProtocol[i]);
		}
		centerPanel.add(panelProtocol, BorderLayout.EAST);

		panel.add(centerPanel);

		// Set the frame size
		this.setSize(640, 480);

		// Place it in the top left corner of the screen.
		this.setLocation(0, 0);

		// inicializar componentes gráficos do tipo Container
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(panel, BorderLayout.CENTER);
		this.getContentPane().add(packets, BorderLayout.SOUTH);
	}



	/**
	 * Da vida à janela.
	 * @param p PacketMain correspondente ao fluxo de pacotes a serem analisados.
	 */
	public void openWindow(PacketMain p) {
		this.p = p;
		// p must be set here before Start is pressed, since actionPerformed uses it.
		this.setVisible(true);
	}

	/**
	 * Each line needs an Instrument of its own: jMusic starts every Instrument as a thread of its
	 * line, so two rows on the same choice must not share one.
	 * @param type SINE, SAWDOWN, TRIANGLE or SABERSAW.
	 * @return A new instrument of that type.
	 */
	private Instrument newInstrument(int type) {
		// (formas de onda do Oscillator: 5 = SAWDOWN, 2 = TRIANGLE, 6 = SABERSAW)
		switch (type) {
		case SAWDOWN:
			return new MeuInstrRT(SAWDOWN_WAVE);
		case TRIANGLE:
			return new MeuInstrRT(TRIANGLE_WAVE);
		case SABERSAW:
			return new MeuInstrRT(SABERSAW_WAVE);
		default:
			// The one-argument constructor gives a mono sine instrument.
			return new SineInstRT(sampleRate);
		}
	}

	/**
	 * Acção a ser tomada ao carregar no botão para iniciar ou terminar a chamada dos métodos necessários.
	 * A divisão é feita com base no botão ter nomeado "Start" ou "Stop".
	 * Na acção de Start é iniciada a captura de pacotes, são gerados os instrumentos "virtuais"
	 * e são iniciadas as threads que actualizam cada melodia com a informação estatística dos pacotes.
	 * Caso o botão seja o "Stop" o mixer é terminado e as threads das melodias são interrompidas.
	 * @param evt Evento.
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {

		// name of the button pressed
		String cmd=evt.getActionCommand();

		if(cmd.equals("Start")) {

			// para prevenir um "falso start"
			if ((melody1 != null && melody1.isAlive()) || (melody2 != null && melody2.isAlive()) 
					|| (melody3 != null && melody3.isAlive()) || (melody4 != null && melody4.isAlive())) {
				// A melody thread still running means Start was already pressed without Stop.
				return;
			}
			try {
				// With no device selected, index 1 is used.
				p.start(devices[(comboBoxDevice.getSelectedIndex() != -1)? comboBoxDevice.getSelectedIndex() : 1]);
				
				// inicialização das melodias
				RealtimeMelody averageSize = new RealtimeMelody(new Instrument[] {newInstrument((comboBoxIntrument[0].getSelectedIndex() != -1)? comboBoxIntrument[0].getSelectedIndex() : SINE)});
				RealtimeMelody frequencySize = new RealtimeMelody(new Instrument[] {newInstrument((comboBoxIntrument[1].getSelectedIndex() != -1)? comboBoxIntrument[1].getSelectedIndex() : SAWDOWN)});	
				RealtimeMelody testeSize = new RealtimeMelody(new Instrument[] {newInstrument((comboBoxIntrument[2].getSelectedIndex() != -1)? comboBoxIntrument[2].getSelectedIndex() : TRIANGLE)});
				RealtimeMelody testeSize2 = new RealtimeMelody(new Instrument[] {newInstrument((comboBoxIntrument[3].getSelectedIndex() != -1)? comboBoxIntrument[3].getSelectedIndex() : SABERSAW)});
				// The order here is the mixer's line order and matches the four combo box rows.
				RTLine[] rtlines = { averageSize,  frequencySize, testeSize, testeSize2};

				// mixer para se poder ouvir
				rtm = new RTMixer(rtlines);
				
				// Each duration applies to every note of its line, since getNextNote reuses the value
				// set here.
				averageSize.setDuration(0.5);
				frequencySize.setDuration(0.9);
				testeSize.setDuration(1.3);
				testeSize2.setDuration(0.7);
				
				// A function index picks a method name from function, whose order must match
				// functionNames. A protocol index equals the PacketMain constant because
				// protocolNames follows TCP, UDP, ICMP, OTHER. The sleep is 1000 ms for the first
				// two lines and 3000 ms for the last two.
				melody1 = new ThreadMelody(averageSize, 1000, p, function[(comboBoxFunction[0].getSelectedIndex() != -1)? comboBoxFunction[0].getSelectedIndex() : 0], (comboBoxProtocol[0].getSelectedIndex() != -1)? comboBoxProtocol[0].getSelectedIndex() : PacketMain.TCP);
				melody2 = new ThreadMelody(frequencySize, 1000, p, function[(comboBoxFunction[1].getSelectedIndex() != -1)? comboBoxFunction[1].getSelectedIndex() : 1], (comboBoxProtocol[1].getSelectedIndex() != -1)? comboBoxProtocol[1].getSelectedIndex() : PacketMain.TCP);
				melody3 = new ThreadMelody(testeSize, 3000, p, function[(comboBoxFunction[2].getSelectedIndex() != -1)? comboBoxFunction[2].getSelectedIndex() : 0], (comboBoxProtocol[2].getSelectedIndex() != -1)? comboBoxProtocol[2].getSelectedIndex() : PacketMain.TCP);
				melody4 = new ThreadMelody(testeSize2, 3000, p, function[(comboBoxFunction[3].getSelectedIndex() != -1)? comboBoxFunction[3].getSelectedIndex() : 1], (comboBoxProtocol[3].getSelectedIndex() != -1)? comboBoxProtocol[3].getSelectedIndex() : PacketMain.TCP);
				
				melodies[0] = melody1;
				melodies[1] = melody2;
				melodies[2] = melody3;
				melodies[3] = melody4;

				// startAll
				FrameAux.startAll(rtm, melodies);
			}
			catch(IOException e){
				// Only opening the device throws here, and it does so before any thread starts, so
				// Start can be pressed again.
				e.printStackTrace();
			}
			
		} else if(cmd.equals("Stop")) {

			// nada a parar se ainda não foi feito "Start"
			if (rtm == null || melody1 == null) {
				return;
			}

            // Packet capture ends here. A later Start opens the device chosen then, on the same
            // PacketMain, whose totals carry over.
            p.stop();
            // Each line's Instrument is a thread that would go on filling the closed audio line.
            rtm.stop();
            rtm.finalize();

            melody1.interrupt();
            // Clearing the reference lets the Start guard pass even before the interrupted thread
            // has exited.
            melody1 = null;
			
            melody2.interrupt();
            melody2 = null;
			
            melody3.interrupt();
            melody3 = null;
			
            melody4.interrupt();
            melody4 = null;
		}
	}
}
