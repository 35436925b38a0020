import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;

import netscape.javascript.JSObject;

/**
 * Word ordering applet. A sentence's words are shuffled into boxes that the user drags back into
 * order. A thread repaints every delay ms, and paintFrame acts on modoXogo each frame.
 */
public class ArdoraOrdena extends JApplet implements Runnable {

    // VARIABLES COMUNS ARDORA
    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Variables SCORM
    boolean ActScorm = false;
    /**
     * puntuacionTotal is the raw score sent to the LMS.
     */
    double sumaScorm = 0, quitaScorm = 0, puntuacionTotal = 0;
    boolean facerSiFeitaScorm = true;
    boolean benPtosScorm = true;
    double benPuntuaScorm = 0;
    boolean facerSiErroScorm = true;
    boolean malPtosScorm = true;
    String fun;
    String estado = "";

    // Parâmetros ventana Applet. Son cargados do fichero parametros.cfg ao iniciar
    static int anchoPantalla = 700, altoPantalla = 350;

    // Parâmetros coas cores das distintas partes do programa
    int fondoR, fondoG, fondoB;
    int seleccionR, seleccionG, seleccionB;
    int botonR, botonG, botonB;
    int fonteR, fonteG, fonteB;
    Color colorFondo, colorSeleccion, colorBoton, colorFonte;

    // Parámetros do tamaño das fontes
    int tamaFonteAct, tamaFonteMen, tamaFonteAxuda;

    // Etiquetas de Ardora
    String EtempoKO, EintentosMen, Merro1, urlFelicitacion, urlTempo, urlErro, urlIntentos;
    int destinoFelicitacion, destinoTempo, destinoErro, destinoIntentos;
    String Epalabras, Edefinicions, Eresumo, Etempo, Eintentos, Emensaxe, Eaceptar, Eacertos, Ecorrecto;

    // Definições do modo de execución
    int rematarIntentos, tempoInicial, bonificacion;
    boolean porResumo = false;
    int ModoSolucion;

    // VARIABLES ESPECÍFICAS
    // ---------------------------------------------------------------------------------------------------------------------------------------------
    // Introducción
    int modoXogo = 0;
    double tempoInicio = System.currentTimeMillis();
    /**
     * retardo and espera count frames, so espera 30 holds an end message about 3 s. marxeD is the
     * x where the time panel starts.
     */
    int retardo = 3, espera = 30, marxeD = 630;
    boolean pinto = true;
    int MayusMin = 0;

    // Definição do maximo tempo, intentos, profundidade, aciertos...   
    int tempo = 360, modoIntentos = 0, intentos = 0, modoTempo = 0, maxIntentos;
    boolean controloTempo = true;
    int profundidade = 0, acertos = 0, delay;

    // Parâmetros numéricos para o movemento das palabras, a animaación...
    int frame = 0, cantos = 0;
    Image offImage;
    Graphics offGraphics;
    Thread animator;
    String frase;                 // Frase completa de onde vén a solución
    String palabras[];            // Palabras que forman a frase 
    String exercicio[];           // Lista(Exercicio) das palabras revoltas para montar na pantalla
    String listaPalabras[];       // Lista coas posibles frases para facer 
    String listaPistas[];         // Lista coas posibles pistas para cada unha das frases
    int posInicio[], posAncho[], posFila[], solucion[], producto[], altoFila = 40, resposta[], acertadas[];
    int indiceAnimacion = 0;
    boolean haiAxuda;

    // Índice cara a frase que se ven executando
    int indiceExercicio = 1;

    // Parâmetros para as palabras. Para o movemento e para o acerto.
    int agarra = 0, seleccion = 0;
    protected static final Cursor CURSOR_HAND = new Cursor(Cursor.HAND_CURSOR);
    protected static final Cursor CURSOR_DEFAULT = new Cursor(Cursor.DEFAULT_CURSOR);

    // __________________________________________________________________________________________________________________ INITIALIZE ___

    // INICIALIZAMOS
    @Override
    public void init() {
        // Iniciamos as listas cas posibles palabras e pistas
        listaPalabras = new String[6];
        listaPistas = new String[6];
        for (int i = 0; i < 6; i++) {
            listaPalabras[i] = "X";
            listaPistas[i] = "X";
        }

        // A sentence may hold at most 50 words, or recollePalabras writes past these arrays.
        palabras = new String[50];
        solucion = new int[50];
        producto = new int[50];
        resposta = new int[50];
        acertadas = new int[50];
        exercicio = new String[50];
        posInicio = new int[50];
        posAncho = new int[50];
        posFila = new int[50];

        frase = "Esta é a primeira frase moi grande";
        getContentPane().setLayout(null);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pulsaRato(e);
            }
        });

        addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                moveRato(e);
            }
        });

        // Parameters must load first. They set the size that resize and createImage use, and they
        // fill listaPalabras.
        CargaParametros();
        resize(anchoPantalla, altoPantalla);

        // The off-screen image must exist before NovoXogo, because recollePalabras measures words
        // through its Graphics.
        offImage = createImage(anchoPantalla, altoPantalla);

        // buscamos a seguinte frase
        while (listaPalabras[indiceExercicio] == "X") {
            indiceExercicio++;
        }

        // The first PanelFrases entry lands in slot 0, but play starts at slot 1. pulsaRato only
        // moves forward from here, and pintaSolucion also starts at slot 1.
        frase = listaPalabras[indiceExercicio];
        NovoXogo();

        // Si hai variables SCORM...
        if (ActScorm) {
            // The stored LMS state picks the starting mode. Completed, with FacerSiFeita '1' in
            // the config, shows the won screen with the stored score. Failed with location "time",
            // with FacerSiErro '1', shows the time-out screen. Any other failure sets intentos to
            // 999 and mode 1. When replay is allowed, the score restarts at 0. Any other status is
            // reset to incomplete with score 0.
            JSObject win = JSObject.getWindow(this);
            // cmi.core.exit is cleared on every start, before the status is read.
            fun = "\"cmi.core.exit\", \"\"";
            win.eval("doLMSSetValue(" + fun + ")");
            if (win.eval("doLMSGetValue(\"cmi.core.lesson_status\")").toString().equals("completed")) {
                if (!facerSiFeitaScorm) {
                    fun = "\"cmi.core.score.raw\"";
                    // parseDouble throws NumberFormatException if the LMS returns an empty or
                    // non-numeric score.
                    puntuacionTotal = Double.parseDouble(win.eval("doLMSGetValue(" + fun + ")").toString());
                    modoXogo = 2;
                } else {
                    puntuacionTotal = 0;
                    fun = "\"cmi.core.score.raw\", 0";
                    win.eval("doLMSSetValue(" + fun + ")");
                }
            } else {
                if (win.eval("doLMSGetValue(\"cmi.core.lesson_status\")").toString().equals("failed")) {
                    if (win.eval("doLMSGetValue(\"cmi.core.lesson_location\")").toString().equals("time")) {
                        if (!facerSiErroScorm) {
                            fun = "\"cmi.core.score.raw\"";
                            puntuacionTotal = Double.parseDouble(win.eval("doLMSGetValue(" + fun + ")").toString());
                            modoXogo = 3;

                        } else {
                            puntuacionTotal = 0;
                            fun = "\"cmi.core.score.raw\", 0";
                            win.eval("doLMSSetValue(" + fun + ")");
                        }
                    } else {
                        if (!facerSiErroScorm) {
                            fun = "\"cmi.core.score.raw\"";
                            puntuacionTotal = Double.parseDouble(win.eval("doLMSGetValue(" + fun + ")").toString());
                            intentos = 999;
                            retardo = 0;
                            modoXogo = 1;
                        } else {
                            puntuacionTotal = 0;
                            fun = "\"cmi.core.score.raw\", 0";
                            win.eval("doLMSSetValue(" + fun + ")");
                        }
                    }
                } else {
                    fun = "\"cmi.core.lesson_location\", \" \"";
                    win.eval("doLMSSetValue(" + fun + ")");
                    fun = "\"cmi.core.lesson_status\", \"incomplete\"";
                    win.eval("doLMSSetValue(" + fun + ")");
                    puntuacionTotal = 0;
                    fun = "\"cmi.core.score.raw\", 0";
                    win.eval("doLMSSetValue(" + fun + ")");
                }
            }
        }
    }

    // ____________________________________________________________________________ 1.- GARGANDA PARAMETROS DE CONFIGURACION ___

    // CARGA PARAMETROS
    // --------------------------------------------------------------------------------------------------------------------------------------------------
    public void CargaParametros() {

        //Recuperamos parámetros dos ficheiros
        // no fichero <parametros.cfg> están especificados os valores NORMAIS
        try {

            // Keys are matched by prefix and every value is read from column 26. Numeric values
            // and the text values drop the line's last character. A matching line shorter than 27
            // characters throws StringIndexOutOfBoundsException. A missing parametros.cfg gives a
            // null stream, and the reader then throws NullPointerException. Neither is caught
            // here, since neither is an IOException.
            InputStream ips = ArdoraOrdena.class.getResourceAsStream("parametros.cfg");
            InputStreamReader ipsr = new InputStreamReader(ips);
            BufferedReader br = new BufferedReader(ipsr);

            String linha;
            while ((linha = br.readLine()) != null) {
                linha.trim();

                // OPCIONES XOGO SCORM
                // ----------------------------------------------------------------------------------------------
                // ___ FACER OU NON AXUDA
                if (linha.startsWith("OrdenaOpcion ")) {
                    if (linha.charAt(26) == '1') {
                        haiAxuda = true;
                    }
                    if (linha.charAt(26) == '0') {
                        haiAxuda = false;
                    }
                }

                // ___PALABRAS E PISTAS PARA O XOGO
                // Xeramos as dústintas frases e pistas partindo do conxunto do ficheiro de configuración
                if (linha.startsWith("PanelFrases ")) {
                    // From column 26 come the sentences, each ended by the almohadilla code, with
                    // the list closed by the chave code; the hints follow in the same form. Each
                    // list holds at most six entries. An empty entry keeps its slot's "X" and
                    // still moves on to the next slot.
                    int limiteLinha = 26;
                    int chave = 125;
                    int almohadilla = 35;

                    String cachoPalabra = "";
                    int palabra = 0;
                    while (linha.charAt(limiteLinha) != chave) {
                        while (linha.charAt(limiteLinha) != almohadilla) {
                            cachoPalabra = cachoPalabra + linha.charAt(limiteLinha);
                            limiteLinha++;
                        }

                        // agora podemos saber a lonxitude da caixa que temos que pintar
                        if (cachoPalabra != "") {
                            listaPalabras[palabra] = cachoPalabra;
                            cachoPalabra = "";
                        }
                        palabra++;
                        limiteLinha++;
                    }
                    limiteLinha++;

                    palabra = 0;
                    while (linha.charAt(limiteLinha) != chave) {
                        while (linha.charAt(limiteLinha) != almohadilla) {
                            cachoPalabra = cachoPalabra + linha.charAt(limiteLinha);
                            limiteLinha++;
                        }
                        // agora podemos saber a lonxitude da caixa que temos que pintar
                        if (cachoPalabra != "") {
                            listaPistas[palabra] = cachoPalabra;
                            cachoPalabra = "";
                        }
                        palabra++;
                        limiteLinha++;
                    }

                }

                // ----------------------------------------------------------------------------------------------
                // OPCIONES SCORM
                // ___ CHECK SCORM. Si igual a 1, activa SCORM.
                if (linha.startsWith("CheckScorm ")) {
                    ActScorm = false;
                    if (linha.charAt(26) == '1') {
                        ActScorm = true;
                    }
                }

                // ___ FACER OU NON SE O USUARIO TEN A GALETA DE FEITO
                if (linha.startsWith("FacerSiFeita ")) {
                    // Inverted: '1' turns replay off, so a completed lesson reopens on the won
                    // screen.
                    facerSiFeitaScorm = true;
                    if (linha.charAt(26) == '1') {
                        facerSiFeitaScorm = false;
                    }
                }

                // ___ SUMA PUNTOS SCORM POR FRASE ACERTADA
                if (linha.startsWith("SumaPun ")) {
                    // Added to puntuacionTotal once per solved sentence.
                    sumaScorm = Double.parseDouble(linha.substring(26, linha.length() - 1));
                }

                // ___ RESTA PUNTOS SCORM POR FALOS
                if (linha.startsWith("QuitaPun ")) {
                    quitaScorm = Double.parseDouble(linha.substring(26, linha.length() - 1));
                }

                // ___ FACER OU NON SE O USUARIO TEN A GALETA DE ERRO
                if (linha.startsWith("FacerSiErro ")) {
                    // Inverted: '1' stops replay after a failed attempt.
                    facerSiErroScorm = true;
                    if (linha.charAt(26) == '1') {
                        facerSiErroScorm = false;
                    }
                }

                // ___ SCORM MODIFICAR PUNTUACION SI APROBA
                if (linha.startsWith("SCORMBen_ptos ")) {
                    // '1' clears benPtosScorm, and on completion the score is replaced by
                    // benPuntuaScorm.
                    benPtosScorm = true;
                    if (linha.charAt(26) == '1') {
                        benPtosScorm = false;
                    }
                }

                // ___ SCORM NOVA PUNTUACION SI APROBA
                if (linha.startsWith("SCORMB_puntuacion ")) {
                    benPuntuaScorm = Double.parseDouble(linha.substring(26, linha.length() - 1));
                }

                // ___ SCORM MODIFICAR PUNTUACION SI SUSPENDE
                if (linha.startsWith("SCORMMal_ptos ")) {
                    // '1' clears malPtosScorm, and a time-out then sets the score to 0.
                    malPtosScorm = true;
                    if (linha.charAt(26) == '1') {
                        malPtosScorm = false;
                    }
                }

                // ----------------------------------------------------------------------------------------------
                // CORES DA APLICACIÓN
                // Fondo principal
                if (linha.startsWith("FondoR ")) {
                    fondoR = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("FondoG ")) {
                    fondoG = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("FondoB ")) {
                    fondoB = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }

                // Cor da seleccion
                if (linha.startsWith("SeleccionR ")) {
                    seleccionR = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("SeleccionG ")) {
                    seleccionG = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("SeleccionB ")) {
                    seleccionB = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }

                // Cor botóns para as palabras
                if (linha.startsWith("BotonR ")) {
                    botonR = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("BotonG ")) {
                    botonG = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("BotonB ")) {
                    botonB = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }

                // Cor das letras
                if (linha.startsWith("FonteR ")) {
                    fonteR = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("FonteG ")) {
                    fonteG = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("FonteB ")) {
                    fonteB = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }

                // ___ Parametros tamaño fontes das distintas partes da aplicación
                // Fonte Frases do Exercicio 
                if (linha.startsWith("tamaAct ")) {
                    // One digit d gives size 16 + 2*d, so '3' gives 22 and the range is 16 to 34.
                    tamaFonteAct = 16 + 2 * Integer.parseInt(linha.substring(26, 26 + 1));
                }

                // Fonte das Mensaxes
                if (linha.startsWith("tamaMensaxe ")) {
                    // 10 + 2*d, so '2' gives 14 and the range is 10 to 28.
                    tamaFonteMen = 10 + 2 * Integer.parseInt(linha.substring(26, 26 + 1));
                }

                // Fonte da AXUDA
                if (linha.startsWith("tamaAxuda ")) {
                    tamaFonteAxuda = 10 + 2 * Integer.parseInt(linha.substring(26, 26 + 1));
                }

                // Guardamos as mensaxes que mostra segundo o evento
                if (linha.startsWith("MensaxeFelicitacion ")) {
                    Ecorrecto = linha.substring(26, linha.length() - 1);
                }
                if (linha.startsWith("MensaxeTempo ")) {
                    EtempoKO = linha.substring(26, linha.length() - 1);
                }
                if (linha.startsWith("MensaxeIntentos ")) {
                    EintentosMen = linha.substring(26, linha.length() - 1);
                }
                if (linha.startsWith("MErro_1 ")) {
                    Merro1 = linha.substring(26, linha.length() - 1);
                }

                // e finalmente as direccions onde pode acceder o usuario
                if (linha.startsWith("URLFelicitacion ")) {
                    urlFelicitacion = linha.substring(26, linha.length() - 1);
                }
                if (linha.startsWith("URLTempo ")) {
                    urlTempo = linha.substring(26, linha.length() - 1);
                }
                if (linha.startsWith("URLErro ")) {
                    urlErro = linha.substring(26, linha.length() - 1);
                }
                if (linha.startsWith("URLIntentos ")) {
                    urlIntentos = linha.substring(26, linha.length() - 1);
                }

                // E onde o programa fará o lanzamento   
                if (linha.startsWith("ComboFelicitacion ")) {
                    // 0, 1 and 2 select _blank, _self and _parent in lanzaURL. Any other character
                    // leaves 0.
                    destinoFelicitacion = 0;
                    if (linha.charAt(26) == '1') {
                        destinoFelicitacion = 1;
                    }
                    if (linha.charAt(26) == '2') {
                        destinoFelicitacion = 2;
                    }
                }

                if (linha.startsWith("ComboTempo ")) {
                    destinoTempo = 0;
                    if (linha.charAt(26) == '1') {
                        destinoTempo = 1;
                    }
                    if (linha.charAt(26) == '2') {
                        destinoTempo = 2;
                    }
                }

                if (linha.startsWith("ComboErro ")) {
                    destinoErro = 0;
                    if (linha.charAt(26) == '1') {
                        destinoErro = 1;
                    }
                    if (linha.charAt(26) == '2') {
                        destinoErro = 2;
                    }
                }

                if (linha.startsWith("ComboIntentos ")) {
                    destinoIntentos = 0;
                    if (linha.charAt(26) == '1') {
                        destinoIntentos = 1;
                    }
                    if (linha.charAt(26) == '2') {
                        destinoIntentos = 2;
                    }
                }

                // ----------------------------------------------------------------------------------------------
                // ETIQUETAS ARDORA
                if (linha.startsWith("Etempo ")) {
                    Etempo = linha.substring(26, linha.length() - 1);
                }

                if (linha.startsWith("Resumo ")) {
                    Eresumo = linha.substring(26, linha.length() - 1);
                }

                if (linha.startsWith("Eacertos ")) {
                    Eacertos = linha.substring(26, linha.length() - 1);
                }

                // ----------------------------------------------------------------------------------------------
                // MODOS DE EXECUCIÓN E OPCIONES
                // ___ REMATA TRAS FALLAR OS INTENTOS
                if (linha.startsWith("PanelIntentosRematar ")) {
                    // For these one-character flags, a character other than the listed ones leaves
                    // the earlier value.
                    if (linha.charAt(26) == '1') {
                        rematarIntentos = 1;
                    }
                    if (linha.charAt(26) == '0') {
                        rematarIntentos = 0;
                    }
                }

                // ___ PARAMETROS TEMPOS
                if (linha.startsWith("TempoInicial ")) {
                    // tempo counts frames. tempoInicial keeps the start value so mode 4 can
                    // restart the clock.
                    tempo = Integer.parseInt(linha.substring(26, linha.length() - 1));
                    tempoInicial = tempo;
                }

                if (linha.startsWith("TempoBonificacion ")) {
                    bonificacion = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }

                // ___ PARAMETROS INTENTOS
                if (linha.startsWith("PanelIntentos ")) {
                    if (linha.charAt(26) == '1') {
                        modoIntentos = 1;
                    }
                    if (linha.charAt(26) == '0') {
                        modoIntentos = 0;
                    }
                }

                // ____ MOSTRAMOS O RESUMO
                if (linha.startsWith("PanelResumo ")) {
                    if (linha.charAt(26) == '1') {
                        porResumo = true;
                    }
                    if (linha.charAt(26) == '0') {
                        porResumo = false;
                    }
                }

                if (linha.startsWith("Eintentos ")) {
                    Eintentos = linha.substring(26, linha.length() - 1);
                }

                // ___ PARÁMETROS TEMPO. Que facer ao rematar o tempo
                if (linha.startsWith("PanelOpcionTempo ")) {
                    if (linha.charAt(26) == '0') {
                        modoTempo = 0;
                    }
                    if (linha.charAt(26) == '1') {
                        modoTempo = 1;
                    }
                    if (linha.charAt(26) == '2') {
                        modoTempo = 2;
                    }
                }

                // ___ MODO DE SOLUCIÓN
                if (linha.startsWith("Completa1Metodo ")) {
                    if (linha.charAt(26) == '0') {
                        ModoSolucion = 0;
                    }
                    if (linha.charAt(26) == '1') {
                        ModoSolucion = 1;
                    }
                }

                // ___ PARAMETROS TEMPO OPTATIVO
                if (linha.startsWith("PanelTempo ")) {
                    if (linha.charAt(26) == '1') {
                        controloTempo = true;
                    }
                    if (linha.charAt(26) == '0') {
                        controloTempo = false;
                    }
                }

                if (linha.startsWith("maxIntentos ")) {
                    maxIntentos = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }

                // ----------------------------------------------------------------------------------------------
                // CONFIGURACION PANTALLA
                if (linha.startsWith("PantaX ")) {
                    // These are static fields. init reads them only after this method returns.
                    anchoPantalla = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
                if (linha.startsWith("PantaY ")) {
                    altoPantalla = Integer.parseInt(linha.substring(26, linha.length() - 1));
                }
            }
            br.close();

            // ----------------------------------------------------------------------------------------------

        } catch (IOException e) {
            // After an IOException only a message is printed, and colours are still built from
            // whatever was read.
            System.out.print(e + "Erro en carga de parámetros");
        }

        // Tranformamos a cada unha das cores en formato Java
        colorFondo = new Color(fondoR, fondoG, fondoB);
        colorSeleccion = new Color(seleccionR, seleccionG, seleccionB);
        colorBoton = new Color(botonR, botonG, botonB);
        colorFonte = new Color(fonteR, fonteG, fonteB);
    }

    // ____________________________________________________________________________________________________________ 2.- NOVO XOGO ___
    public void NovoXogo() {
        // tempo, retardo and the scroll all step once per frame, so at 100 ms one unit is a tenth
        // of a second.
        delay = 100;
        recollePalabras(frase);
    }

    // __________________________________________________________________________________________________________________ STOP APPLET ___
    @Override
    public void stop() {
        animator = null;
    }

    // _________________________________________________________________________________________________________________ START APPLET ___
    @Override
    public void start() {
        animator = new Thread(this, "Ardora");
        animator.start();
    }

    // _________________________________________________________________________________________________ RUN APPLET (START) ___
    public void run() {
        // tm advances by delay each frame and the thread sleeps until that mark, so paint time
        // does not stretch the period. When a frame overruns, the sleep is 0 and the next frame
        // starts at once.
        long tm = System.currentTimeMillis();
        // stop() clears animator, so the loop ends after the current sleep. The end modes in
        // paintFrame clear it the same way to stop the game.
        while (Thread.currentThread() == animator) {
            repaint();
            try {
                tm += delay;
                Thread.sleep(Math.max(0, tm - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
            frame++;
        }
    }

    // ____________________________________________________________________________ 3.- RECOLLEMOS AS PALABRAS DINTRO DUNHA FRASE ___
    // Nesta función dividimos a frase en palabras segundo encontremos un espazo en branco.
    public void recollePalabras(String f) {
        // Words split at each espazo character, and cantos is spaces plus one. "a b c" gives 3,
        // and two adjacent spaces give an empty word.
        int n = 0;
        String palabra = "";
        int espazo = 32;

        f = f.trim();

        // Facemos un primeiro percorrido para saber o número de palabras
        cantos = 0;
        for (int i = 0; i < f.length(); i++) {
            if (f.charAt(i) == espazo) {
                cantos++;
            }
        }
        cantos++;

        // Neste segundo percorrido recollemos as palabras, unha por cadea.
        for (int i = 0; i < f.length(); i++) {
            if (f.charAt(i) == espazo) {
                palabras[n] = palabra;
                palabra = "";
                n++;
            } else {
                palabra = palabra + f.charAt(i);
            }
        }
        palabras[n] = palabra;

        // Colocamos todas as posicions do Exercicio con valor fixo
        for (int i = 0; i < 50; i++) {
            // "--" marks a free slot for the placement below. Slots from cantos upward stay "--".
            exercicio[i] = "--";
        }

        // Iniciamos cada palabra a unha posición aleatoria do array do exercicio. Tamén facemos unha matriz de solución
        for (int i = 0; i < cantos; i++) {
            // lugar starts in 0 to cantos-2 and probes forward, wrapping at cantos, to the next
            // free slot. Every word therefore gets exactly one of the first cantos slots. Example
            // with cantos 4: start at 2 with slots 2 and 3 taken, and the probe lands on 0. A
            // single word always gets slot 0.
            int lugar = (int) (Math.random() * (cantos - 1));
            while (exercicio[lugar] != "--") {
                lugar++;
                if (lugar == cantos) {
                    lugar = 0;
                }
            }
            exercicio[lugar] = palabras[i];
            // resposta maps slot to word and solucion maps word to slot. pulsaRato rebuilds
            // resposta from the on-screen order and compares it with solucion.
            resposta[lugar] = i;
            solucion[i] = lugar;
        }

        // Calculamos a posición e o ancho da caixa de cada palabra
        Graphics g = offImage.getGraphics();
        g.setFont(new Font("Arial", Font.PLAIN, 30));
        int liminfo = 5;
        int linha = 5;
        for (int i = 0; i < cantos; i++) {
            // Obtemos a lonxitude en pixeis da cadea
            int lonxitude = g.getFontMetrics().stringWidth(exercicio[i]) + 20;

            // Gardamos o punto X onde vai dar inicio a caixa co valor lonxitude
            posAncho[i] = lonxitude;
            // Boxes start at x 5 with a 30 px gap after each. Once the next x reaches 500, layout
            // restarts at x 5 one row higher. Rows therefore run upward: y 205 (5*40+5), then 165,
            // then 125. The test comes after placing a box, so a box can end past x 500.
            posInicio[i] = liminfo;
            posFila[i] = linha * altoFila + 5;

            liminfo = liminfo + 30 + lonxitude;
            if (liminfo >= 500) {
                liminfo = 5;
                linha--;
            }
        }
    }

    // _____________________________________________________________________________ 4.- AO VOLVER, INICIAMOS TODO O EXERCICIO ___
    // ACTUALIZAMOS OS PARAMETROS DO INTERFAZ
    @Override
    public void update(Graphics g) {

        // Inicializa o offgraphics
        offGraphics = offImage.getGraphics();

        // Pon o fondo da cor defecto
        offGraphics.setColor(colorFondo);
        // The whole frame is drawn off-screen and copied once, so a half-drawn frame is never
        // shown.
        offGraphics.fillRect(0, 0, anchoPantalla, altoPantalla);

        // Pinta a pantalla
        paintFrame(offGraphics);
        g.drawImage(offImage, 0, 0, null);
        offGraphics.dispose();
    }

    // __________________________________________________________ 5.- PREPARAMOS O INTERFAZ DE USUARIO. VOLVEMOS A PINTALO... ___
    @Override
    public void paint(Graphics g) {
        update(g);
    }

    // ________________________________________________________________________ 5.bis .- DEBUXA PALABRA, RECTANGULO COA PALABRA ___
    public void pintaPalabra(String palabra, int posX, int posY, int anchoX, Graphics g, int palabraActual) {
        Font fonteFrases = new Font("Arial", Font.PLAIN, tamaFonteAct);
        // acertadas[i] is 1 for a box that pulsaRato found out of place. With haiAxuda on, those
        // boxes are drawn grey.
        if ((acertadas[palabraActual] == 1) && (haiAxuda)) {
            g.setColor(Color.lightGray);
            g.fillRect(posX, posY, anchoX + 1, 36);
        } else {
            g.setColor(colorBoton);
            g.fillRect(posX, posY, anchoX + 1, 36);
        }
        g.setColor(colorSeleccion);
        g.drawRect(posX, posY, anchoX + 1, 36);
        g.setColor(Color.black);
        // The selection-colour outline is one pixel larger than the black one, which gives a
        // two-tone border.
        g.drawRect(posX, posY, anchoX, 35);
        g.setColor(colorFonte);
        g.setFont(fonteFrases);
        g.drawString(palabra, posX + 10, posY + 25);
    }

    // ________________________________________________________________________ 5.ter .- PINTAMOS AS PALABRAS NUNHA CAIXA ___
    public void debuxaPalabras(Graphics g) {
        // Preparamos as fontes
        Font fonteAxuda = new Font("Arial", Font.PLAIN, tamaFonteAxuda);
        Font fonteFrases = new Font("Arial", Font.PLAIN, tamaFonteAct);

        // Preparamos a cor para as cadeas
        g.setColor(colorSeleccion);
        g.drawRect(1, 1, anchoPantalla - 5, altoPantalla - 40);
        g.setColor(colorFondo);
        g.fillRect(0, 0, anchoPantalla - 5, altoPantalla - 40);
        g.setColor(Color.black);
        g.drawRect(0, 0, anchoPantalla - 5, altoPantalla - 40);
        g.setColor(colorFonte);

        // Pinta as palabras nunhas cores ou outras segundo sexa a seleccion do usuario
        g.setFont(fonteFrases);
        for (int i = 0; i < cantos; i++) {

            // Pintamos a palabra 
            pintaPalabra(exercicio[i], posInicio[i], posFila[i], posAncho[i], g, i);

        }

        // SI EXISTE, tamén pintamos a pista
        if (indiceExercicio < 99) {
            if (listaPistas[indiceExercicio] != "X") {
                g.setColor(colorSeleccion);
                g.drawRect(1, altoPantalla - 35, anchoPantalla - 5, 25);
                g.setColor(colorFondo);
                g.fillRect(0, altoPantalla - 34, anchoPantalla - 5, 25);
                g.setColor(Color.black);
                g.drawRect(0, altoPantalla - 34, anchoPantalla - 5, 25);

                g.setFont(fonteAxuda);
                g.setColor(colorFonte);
                g.drawString(listaPistas[indiceExercicio], 10, altoPantalla - 16);
            }
        }

    }

    // ___________________________________________________________ 6.- PINTA A PANTALLA ACTUALIZANDO OS DATOS, OS ESTADOS... ___    
    public void paintFrame(Graphics g) {
        g.setColor(Color.black);

        Font fonteFrases = new Font("Arial", Font.PLAIN, tamaFonteAct);
        g.setFont(fonteFrases);

        // Si hai que meter variables SCORM...
        if (ActScorm) {
            JSObject window = JSObject.getWindow(this);
            // Aquí engadiremos as puntuacions parciais para que si ten que encher a SCORM, a galeta quede gardada 
            if (puntuacionTotal > -1) {
                fun = "\"cmi.core.score.raw\"," + String.valueOf(puntuacionTotal);
                window.eval("doLMSSetValue(" + fun + ")");
            }
        }

        //----------------------------------------------------------- PARTE DEFINIDA POLO PROGRAMADOR -----------------------
        // VALOR NORMAL (0). PINTA O XOGO 
        if (modoXogo == 0) {
            debuxaPalabras(g);

            // Si controlamos o tempo...
            if (controloTempo) {
                tempo--;
                pintaTempo(g);
                // Only an exact zero ends the time. modoTempo 0 ends the game, 1 shows the message
                // and restarts the clock, and 2 shows the message and then the solutions, waiting
                // twice espera.
                if (tempo == 0) {
                    if (modoTempo == 0) {
                        retardo = espera;
                        modoXogo = 3;
                    }
                    if (modoTempo == 1) {
                        retardo = espera;
                        modoXogo = 4;
                    }
                    if (modoTempo == 2) {
                        retardo = espera * 2;
                        modoXogo = 5;
                    }
                }
            }
        }

        // VALOR (1). TRAS RESPOSTA ACERTADA MOVE O ROTULO
        else {
            if (modoXogo == 1) {
                g.setFont(fonteFrases);
                g.setColor(colorFonte);
                // The banner moves 20 px left per frame. From 700 it passes -100 on the 41st
                // frame, about 4 s at 100 ms per frame.
                g.drawString(frase, indiceAnimacion, 290);
                indiceAnimacion -= 20;
                if (indiceAnimacion < -100) {
                    // frase must be set before NovoXogo, which splits it. The time bonus is added
                    // only here; the sentence points are added in pulsaRato.
                    modoXogo = 0;
                    frase = listaPalabras[indiceExercicio];
                    NovoXogo();
                    tempo = tempo + bonificacion;
                }
            }

            // VALOR (2). APROBA O EXERCICIO        
            else {
                if (modoXogo == 2) {
                    // 99 makes debuxaPalabras skip the hint. ActScorm is cleared after reporting,
                    // so status and score are sent once and not on every frame.
                    indiceExercicio = 99;
                    debuxaPalabras(g);
                    if (ActScorm) {
                        JSObject window = JSObject.getWindow(this);

                        // aguí metemos os datos ao realizar correctamente a actividade
                        if (!benPtosScorm) {
                            puntuacionTotal = benPuntuaScorm;
                        }

                        // Pon o estado a completa e pon os puntos totais
                        fun = "\"cmi.core.lesson_status\", \"completed\"";
                        window.eval("doLMSSetValue(" + fun + ")");
                        if (puntuacionTotal > -1) {
                            fun = "\"cmi.core.score.raw\"," + String.valueOf(puntuacionTotal);
                            window.eval("doLMSSetValue(" + fun + ")");
                        }
                        ActScorm = false;
                    }
                    // An empty message skips the wait. Ecorrecto has no default, so the config
                    // must supply MensaxeFelicitacion.
                    if (Ecorrecto.length() > 0) {
                        pintaMensaxe(offGraphics, Ecorrecto, colorBoton);
                        retardo--;
                    } else {
                        retardo = 0;
                    }
                    if (retardo == 0) {
                        lanzaURL(urlFelicitacion, destinoFelicitacion);
                        if (porResumo) {
                            // From here tempoInicio holds elapsed ms instead of the start
                            // timestamp, and pintaResumen divides it by 1000.
                            tempoInicio = System.currentTimeMillis() - tempoInicio;
                            this.pintaResumen(g);
                        }
                        animator = null;
                    }
                } else {
                    if (modoXogo == 3) {           // VALOR (3). ACABOU O TEMPO?
                        indiceExercicio = 99;
                        debuxaPalabras(g);
                        if (ActScorm) {
                            JSObject window = JSObject.getWindow(this);

                            // aguí metemos os datos ao esgotar o tempo
                            if (!malPtosScorm) {
                                puntuacionTotal = 0;
                            }
                            fun = "\"cmi.core.lesson_status\", \"failed\"";
                            window.eval("doLMSSetValue(" + fun + ")");
                            if (puntuacionTotal > -1) {
                                fun = "\"cmi.core.score.raw\"," + String.valueOf(puntuacionTotal);
                                window.eval("doLMSSetValue(" + fun + ")");
                            }
                            fun = "\"cmi.core.lesson_location\", \"time\"";
                            window.eval("doLMSSetValue(" + fun + ")");
                            ActScorm = false;
                        }
                        if (EtempoKO.length() > 0) {
                            pintaMensaxe(offGraphics, EtempoKO, colorSeleccion);
                            retardo--;
                        } else {
                            retardo = 0;
                        }
                        if (retardo == 0) {
                            lanzaURL(urlTempo, destinoTempo);
                            modoXogo = 19;
                            animator = null;
                        }
                        // VALOR (4). ACABOU O TEMPO, MOSTRAMOS A MENSAXE E REINICIAMOS O TEMPO  
                    } else if (modoXogo == 4) {
                        if (EtempoKO.length() > 0) {
                            pintaMensaxe(offGraphics, EtempoKO, colorSeleccion);
                            retardo--;
                        } else {
                            retardo = 0;
                        }
                        if (retardo == 0) {
                            lanzaURL(urlTempo, destinoTempo);
                            modoXogo = 0;
                            tempo = tempoInicial;
                        }

                    } else // VALOR (5). ACABOU O TEMPO PODEMOS VER A SOLUCIÓN
                    if (modoXogo == 5) {
                        indiceExercicio = 99;
                        debuxaPalabras(g);
                        if (ActScorm) {
                            JSObject window = JSObject.getWindow(this);

                            // aguí metemos os datos ao esgotar o tempo
                            if (!malPtosScorm) {
                                puntuacionTotal = 0;
                            }
                            fun = "\"cmi.core.lesson_status\", \"failed\"";
                            window.eval("doLMSSetValue(" + fun + ")");
                            if (puntuacionTotal > -1) {
                                fun = "\"cmi.core.score.raw\"," + String.valueOf(puntuacionTotal);
                                window.eval("doLMSSetValue(" + fun + ")");
                            }
                            fun = "\"cmi.core.lesson_location\", \"time\"";
                            window.eval("doLMSSetValue(" + fun + ")");
                            ActScorm = false;
                        }
                        // Mode 5 starts with retardo at 60. While it is above 30 the message is
                        // shown; from 30 down the solutions are drawn each frame. At 0 the URL
                        // opens and the thread stops. With an empty message retardo jumps to 0,
                        // and the next frame ends at once.
                        if (retardo > espera) {
                            if (EtempoKO.length() > 0) {
                                pintaMensaxe(offGraphics, EtempoKO, colorSeleccion);
                                retardo--;
                            } else {
                                retardo = 0;
                            }
                        } else {
                            if (retardo > 0) {
                                retardo--;
                            }

                            // está en cero e o contador de peche está vivo
                            if (retardo == 0) {
                                pintaSolucion(g);
                                repaint();
                                lanzaURL(urlTempo, destinoTempo);
                                // 9 and 19 match no branch, so after this paintFrame draws only
                                // the background.
                                modoXogo = 9;
                                animator = null;
                            } else {
                                pintaSolucion(g);
                            }
                        }
                    }
                }
            }
        }
    }

    // 7.- MOVE A PALABRA AGARRADA OU MARCA A PALABRA QUE ESTÁ BAIXO O RATO
    final void moveRato(MouseEvent e) {
        boolean dentro = false;
        int x = e.getX();
        int y = e.getY();
        if (agarra == 1) {
            // While a box is held its left edge follows the pointer, but only while x is under
            // width-100.
            if (x < anchoPantalla - 100) {
                posInicio[seleccion] = x;
                // y snaps to the row grid, (y/40)*40+5, so y 123 gives 125 and pulsaRato can read
                // the row. A row is taken only if its top is above altoPantalla-75, which is 275
                // for a height of 350; this keeps boxes off the hint strip.
                if ((y / altoFila) * altoFila < altoPantalla - 35 - altoFila) {
                    posFila[seleccion] = (y / altoFila) * altoFila + 5;
                }
            }
        } else {
            for (int i = 0; i < cantos; i++) {
                if ((x > posInicio[i]) && (x < posInicio[i] + posAncho[i])) {
                    if ((y > posFila[i]) && (y < (posFila[i] + altoFila))) {
                        // When boxes overlap, the last one hit wins. 1000 means no box is under
                        // the pointer, and pulsaRato only grabs below that value.
                        seleccion = i;
                        dentro = true;
                    }
                }
            }
            if (!dentro) {
                this.setCursor(CURSOR_DEFAULT);
                seleccion = 1000;
            } else {
                this.setCursor(CURSOR_HAND);
            }
        }
    }

    // ____ PINTA O TEMPO NUN PANEL DA DEREITA ___
    public void pintaTempo(Graphics g) {
        profundidade = 0;

        Graphics2D g2 = (Graphics2D) g;
        GradientPaint degradado = new GradientPaint(marxeD + 40, 70, Color.white, marxeD + 40, 0, colorSeleccion);
        Font fonteT = new Font("Arial", Font.PLAIN, 10);
        Font fonteTexto = new Font("Helvetica", Font.PLAIN, 12);

        // ____ Pinta tempo mediante circulo e cadea _____
        g.setColor(Color.black);
        g.drawRect(marxeD, profundidade, 80, 90);
        g.setColor(colorBoton);
        g.fill3DRect(marxeD + 2, profundidade + 2, 76, 86, true);
        g.setColor(Color.black);
        g.fillOval(marxeD + 10, profundidade + 19, 60, 60);
        g2.setColor(Color.white);
        g2.drawArc(marxeD + 10, profundidade + 19, 60, 60, 0, 360);

        g2.setPaint(degradado);
        // The arc extent is tempo in degrees, so the disc loses one degree per frame. After a
        // bonus pushes tempo above 360, the disc stays full until tempo drops back.
        g2.fillArc(marxeD + 14, profundidade + 23, 52, 52, 0, tempo);
        g.setColor(colorFonte);
        g.setFont(fonteT);
        g.drawString(Etempo, marxeD + 4, profundidade + 14);
        g.setFont(fonteTexto);
        profundidade += 95;
    }

    // 9.- AO PULSAR, ABANDONASTE A LETRA AGORA QUE AGARRAS
    private void pulsaRato(MouseEvent e) {
        int indice = 0, indiceResposta = 0;
        // 280/40 gives 7 rows, y 5 to 245.
        int linhas = 280 / altoFila;

        // A click toggles. The first click grabs the hovered box; the second drops it and checks
        // the order. No check runs on a grab. Boxes are grabbed and a sentence is passed only in
        // play (modoXogo 0).
        if (agarra == 0) {
            if ((seleccion < 1000) && (modoXogo == 0)) {
                agarra = 1;
            }
        } else {
            agarra = 0;
            intentos++;

            // Montamos vector producto con valores iniciais ordenado por linha, por linha de arriba a abaixo e de esquerda a dereita
            for (int j = 0; j < cantos; j++) {
                // producto starts as each box's x and is set to 1000000 once that box is read.
                // resposta starts at -1.
                producto[j] = posInicio[j];
                resposta[j] = -1;
            }

            // preparamos o vector de resposta percorrendo as linhas
            for (int i = 0; i < linhas; i++) {
                // Rows are read top down at y = i*40+5. This is the same grid that recollePalabras
                // and moveRato place boxes on. A box off this grid, or below the seven rows
                // checked, never enters resposta.
                int linha = i * altoFila + 5;
                //Agora percorrese a linha
                for (int k = 0; k < cantos; k++) {
                    // Each pass of k takes the leftmost box still unread on this row and sets its
                    // producto to 1000000 so later passes skip it. The test is strict, so boxes at
                    // the same x are taken in index order. Example: boxes 0, 1 and 2 at x 300, 5
                    // and 150 on one row give resposta 1, 2, 0.
                    int menor = 1000000;
                    int controla = 1;
                    for (int j = 0; j < cantos; j++) {
                        if ((posFila[j] == linha) && (producto[j] < menor)) {
                            menor = posInicio[j];
                            indice = j;
                            controla = 0;
                        }
                    }
                    // buscamos o menor producto e acuráse nun vector Resposta
                    if (controla == 0) {
                        resposta[indiceResposta] = indice;
                        producto[indice] = 1000000;
                        indiceResposta++;
                    }
                }
            }

            int fallas = 0;

            // The order is right only when reading position i holds the box with word i, that is
            // the slot in solucion[i]. A box in a wrong position gets acertadas 1, and
            // pintaPalabra greys it when haiAxuda is on.
            for (int i = 0; i < cantos; i++) {
                if (resposta[i] != solucion[i]) {
                    fallas = 1;
                    acertadas[resposta[i]] = 1;
                } else {
                    acertadas[resposta[i]] = 0;
                }
            }

            if ((fallas == 0) && (modoXogo == 0)) {
                puntuacionTotal = puntuacionTotal + sumaScorm;
                indiceExercicio++;

                // buscamos a seguinte frase
                while ((indiceExercicio < 6) && (listaPalabras[indiceExercicio] == "X")) {
                    indiceExercicio++;
                }

                if (indiceExercicio == 6) {
                    retardo = espera;
                    modoXogo = 2;
                } else {
                    if (listaPalabras[indiceExercicio] == "X") {
                        retardo = espera;
                        modoXogo = 2;
                    } else {
                        // The solved sentence scrolls in from x 700. frase still holds it, because
                        // paintFrame loads the next sentence only when the scroll ends.
                        indiceAnimacion = 700;
                        modoXogo = 1;
                    }
                }
            }
        }
    }

    // ____ PINTA UNHA MENSAXE AO FINAL ___
    public void pintaMensaxe(Graphics g, String mensaxe, Color cor) {
        g.setFont(new Font("Arial", Font.PLAIN, tamaFonteMen));
        int liminfo = 1000, long_linha = 0, espazo = 32, altura = 0, altura2, long_linha2, liminfo2;

        altura = altoPantalla / 2 - 50;
        String linhaMensaxe = "";
        String palabra = "";

        // Si a lonxitude da cadea completa cabe na pantalla...
        if (g.getFontMetrics().stringWidth(mensaxe) < anchoPantalla - 50) {
            g.setColor(cor);
            liminfo = anchoPantalla / 2 - g.getFontMetrics().stringWidth(mensaxe) / 2 - 10;
            g.fillRect(liminfo, altoPantalla / 2 - 50, g.getFontMetrics().stringWidth(mensaxe) + 20, tamaFonteMen + 20);
            g.setColor(colorFonte);
            g.drawRect(liminfo, altoPantalla / 2 - 50, g.getFontMetrics().stringWidth(mensaxe) + 20, tamaFonteMen + 20);
            g.setColor(colorFondo);
            g.fillRect(liminfo + 5, altoPantalla / 2 - 50 + 5, g.getFontMetrics().stringWidth(mensaxe) + 10, tamaFonteMen + 10);
            g.setColor(colorFonte);
            g.drawRect(liminfo + 5, altoPantalla / 2 - 50 + 5, g.getFontMetrics().stringWidth(mensaxe) + 10, tamaFonteMen + 10);
            g.drawString(mensaxe, liminfo + 13, altoPantalla / 2 - 50 + tamaFonteMen + 10);
        } else {
            //Hai dúas mensaxes. A primeira non precisamos nada máis ca as súas posicions para a caixa.
            int n = 0;
            g.setColor(colorFonte);
            // A line wraps when it, a space and the next word would exceed width-70, which is 630
            // at width 700. This pass only finds the leftmost edge, with 1000 meaning none found
            // yet, and the widest line plus 20.
            while (n < mensaxe.length()) {
                palabra = "";
                // Recollemos o seguinte cacho de palabra
                while ((n < mensaxe.length()) && (mensaxe.charAt(n) != espazo)) {
                    palabra = palabra + mensaxe.charAt(n);
                    n++;
                }

                // Sumamos os gargalos
                if (g.getFontMetrics().stringWidth(linhaMensaxe) + g.getFontMetrics().stringWidth(" ") + g.getFontMetrics().stringWidth(palabra) > anchoPantalla - 70) {
                    // Non cabe no espazo disponible: axustamos os bordos
                    if (anchoPantalla / 2 - g.getFontMetrics().stringWidth(linhaMensaxe) / 2 - 10 < liminfo) {
                        liminfo = anchoPantalla / 2 - g.getFontMetrics().stringWidth(linhaMensaxe) / 2 - 10;
                    }
                    if (g.getFontMetrics().stringWidth(linhaMensaxe) + 20 > long_linha) {
                        long_linha = g.getFontMetrics().stringWidth(linhaMensaxe) + 20;
                    }
                    linhaMensaxe = palabra;

                } else {
                    // Montamos a frase que cabe na primeira mensaxe
                    linhaMensaxe = linhaMensaxe + " " + palabra;
                }
                n++;
            }

            // A segunda mensaxe úsase para pintar a cadea palabra a palabra
            // o área onde debemos pintala será rodeada cun borde sombra e un contorno exterior      
            linhaMensaxe = "";
            n = 0;
            g.setColor(colorFonte);
            // Each full line is drawn 10 px inside liminfo, moving down tamaFonteAct+10 per line.
            // Lines built here begin with a space.
            while (n < mensaxe.length()) {
                palabra = "";
                // Recollemos o seguinte cacho de palabra
                while ((n < mensaxe.length()) && (mensaxe.charAt(n) != espazo)) {
                    palabra = palabra + mensaxe.charAt(n);
                    n++;
                }

                // Sumamos os gargalos
                if (g.getFontMetrics().stringWidth(linhaMensaxe) + g.getFontMetrics().stringWidth(" ") + g.getFontMetrics().stringWidth(palabra) > anchoPantalla - 70) {

                    // Non cabe no espazo disponible: pintamos a linha e pasamos á seguinte
                    altura = altura + tamaFonteAct + 10;

                    g.setColor(colorFondo);
                    g.setColor(colorFonte);
                    g.drawString(linhaMensaxe, liminfo + 10, altura);
                    linhaMensaxe = palabra;
                } else {
                    // Montamos a frase que cabe na primeira mensaxe
                    linhaMensaxe = linhaMensaxe + " " + palabra;
                }
                n++;
            }

            // Pintamos a última cadea que puidera quedar dentro
            altura = altura + tamaFonteAct + 10;
            g.drawString(linhaMensaxe, liminfo + 10, altura);
            altura = altura + 10;

            // Borramos o que había a debaixeiro
            g.setColor(colorFondo);
            g.fillRect(liminfo, altoPantalla / 2 - 50, long_linha, altura - (altoPantalla / 2 - 50));

            // Agora imos coa parte das sombras e contornos
            liminfo2 = 1000;
            long_linha2 = 0;
            altura2 = altoPantalla / 2 - 50;
            linhaMensaxe = "";
            palabra = "";

            // o área onde debemos pintala será rodeada cun borde sombra e un contorno exterior      
            n = 0;
            g.setColor(colorFonte);
            while (n < mensaxe.length()) {
                palabra = "";
                // Recollemos o seguinte cacho de palabra
                while ((n < mensaxe.length()) && (mensaxe.charAt(n) != espazo)) {
                    palabra = palabra + mensaxe.charAt(n);
                    n++;
                }

                // Sumamos os gargalos
                if (g.getFontMetrics().stringWidth(linhaMensaxe) + g.getFontMetrics().stringWidth(" ") + g.getFontMetrics().stringWidth(palabra) > anchoPantalla - 70) {

                    // Non cabe no espazo disponible: axustamos os bordos
                    if (anchoPantalla / 2 - g.getFontMetrics().stringWidth(linhaMensaxe) / 2 - 10 < liminfo2) {
                        liminfo2 = anchoPantalla / 2 - g.getFontMetrics().stringWidth(linhaMensaxe) / 2 - 10;
                    }
                    if (g.getFontMetrics().stringWidth(linhaMensaxe) + 20 > long_linha2) {
                        long_linha2 = g.getFontMetrics().stringWidth(linhaMensaxe) + 20;
                    }
                    linhaMensaxe = palabra;

                } else {
                    // Montamos a frase que cabe na primeira mensaxe
                    linhaMensaxe = linhaMensaxe + " " + palabra;
                }
                n++;
            }

            // A segunda mensaxe úsase para pintar a cadea palabra a palabra
            // o área onde debemos pintala será rodeada cun borde sombra e un contorno exterior      
            linhaMensaxe = "";
            n = 0;
            g.setColor(colorFonte);
            while (n < mensaxe.length()) {
                palabra = "";
                // Recollemos o seguinte cacho de palabra
                while ((n < mensaxe.length()) && (mensaxe.charAt(n) != espazo)) {
                    palabra = palabra + mensaxe.charAt(n);
                    n++;
                }

                // Sumamos os gargalos
                if (g.getFontMetrics().stringWidth(linhaMensaxe) + g.getFontMetrics().stringWidth(" ") + g.getFontMetrics().stringWidth(palabra) > anchoPantalla - 70) {

                    // Non cabe no espazo disponible: pintamos a linha e pasamos á seguinte
                    altura2 = altura2 + tamaFonteAct + 10;

                    g.setColor(colorFondo);

                    g.setColor(colorFonte);
                    g.drawString(linhaMensaxe, liminfo2 + 10, altura2);
                    linhaMensaxe = palabra;
                } else {
                    // Montamos a frase que cabe na primeira mensaxe
                    linhaMensaxe = linhaMensaxe + " " + palabra;
                }
                n++;
            }

            // Pintamos a última cadea que puidera quedar dentro
            altura2 = altura2 + tamaFonteAct + 10;
            g.drawString(linhaMensaxe, liminfo2 + 10, altura2);

            // aí que unirlle un cadradiño
            altura2 = altura2 + 10;

            // Pintamos a derradeira parte do quadradiño
            g.setColor(Color.LIGHT_GRAY);
            // Light grey strips 2 px right and down form the shadow. The frame bands are 5 px wide
            // in the given colour.
            g.fillRect(liminfo2 + 2, altura2 - 5 + 2, long_linha2, 5);
            g.fillRect(liminfo2 + long_linha2 - 5 + 2, altoPantalla / 2 - 50 + 2, 5, altura2 - (altoPantalla / 2 - 50));

            g.setColor(cor);
            g.fillRect(liminfo2, altoPantalla / 2 - 50, long_linha2, 5);
            g.fillRect(liminfo2, altoPantalla / 2 - 50, 5, altura2 - (altoPantalla / 2 - 50));
            g.fillRect(liminfo2, altura2 - 5, long_linha2, 5);
            g.fillRect(liminfo2 + long_linha2 - 5, altoPantalla / 2 - 50, 5, altura2 - (altoPantalla / 2 - 50));

            g.setColor(colorFonte);
            g.drawRect(liminfo2, altoPantalla / 2 - 50, long_linha2, altura2 - (altoPantalla / 2 - 50));
            g.drawRect(liminfo2 + 5, altoPantalla / 2 - 50 + 5, long_linha2 - 10, altura2 - (altoPantalla / 2 - 50) - 10);
        }
    }

    // _____________________________________ CAPTURAMOS O EVENTO QUE LANZA A APERTURA DUNHA PAXINA DISTINTA, EN CASO DE QUE O AUTOR CONFIGURA O XOGO ___
    public void lanzaURL(String url, int destino) {
        URL miURL = null;
        AppletContext navegador = this.getAppletContext();

        // Si conté a cadea algún valor      
        if (url.length() > 0) {
            // formamos a cadea e lanzamos a paxina cara a outro sitio
            try {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    miURL = new URL(this.getCodeBase() + url);
                } else {
                    miURL = new URL(url);
                }
            } catch (MalformedURLException e) {
                showStatus("URL error: " + url);
            }

            if (miURL != null) {
                // destino 0, 1 and 2 open in _blank, _self and _parent. Other values open nothing.
                if (destino == 0) {
                    navegador.showDocument(miURL, "_blank");
                }
                if (destino == 1) {
                    navegador.showDocument(miURL, "_self");
                }
                if (destino == 2) {
                    navegador.showDocument(miURL, "_parent");
                }
            }
        }
    }

    // ________________________________________________ PINTA LOS RESULTADOS DEL JUEGO EN UNA PAGINA SE LO SOLICITA EN EL CFG ___
    public void pintaResumen(Graphics g) {
        g.setColor(colorFondo);
        g.fillRect(0, 0, anchoPantalla, altoPantalla);

        Font fonteTitulo = new Font("Arial", Font.PLAIN, 24);
        Font fonteTexto = new Font("Arial", Font.PLAIN, 16);

        g.setColor(colorFonte);
        g.setFont(fonteTitulo);
        g.setColor(colorSeleccion);
        g.drawString(Eresumo, 20, 30);

        g.setFont(fonteTexto);
        g.setColor(colorFonte);
        g.drawString(Eintentos + ": " + String.valueOf(intentos), 20, 50);
        // tempoInicio holds elapsed ms here, so 45300 prints as "45.3 seg.".
        g.drawString(Etempo + " " + String.valueOf(tempoInicio / 1000) + " seg.", 20, 70);
    }

    // ___ SOLUCION. SI ACABA O TEMPO, APARECEN AS SOLUCIÓNS ____
    public void pintaSolucion(Graphics g) {
        Font fonteFrases = new Font("Arial", Font.PLAIN, tamaFonteAct);

        g.setColor(colorFonte);
        g.setFont(fonteFrases);

        int marxeSup = 50;
        // Lists sentences from slot 1, starting at y 50 and 30 px apart, skipping "X" slots.
        for (int i = 1; i < 6; i++) {
            if (listaPalabras[i] != "X") {
                g.drawString(listaPalabras[i], 10, marxeSup);
                marxeSup += 30;
            }
        }
    }
}
