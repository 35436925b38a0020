/*
 * Drives the applet the way a user and a browser would, then checks its private state by
 * reflection, its drawn pixels and the text printed by the stubbed browser and LMS. abre must run
 * first in every test: it rewrites the settings, loads a new applet and starts capturing
 * System.out, and pecha undoes that afterwards. leva, resolve and resolveTodas build on rato to
 * place words, and cadros advances the game one frame per call. The shared fields saida, pantalla
 * and soltas hold, in turn, everything printed, the last frame drawn and the number of drops made.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * Each test opens the applet in Navegador, as the start command does, with its own parametros.cfg
 * first on the class path: the shipped one with the given keys changed. Frames are drawn through
 * update() onto an image, and the mouse events go to the applet.
 */
public class ArdoraOrdenaTest {

    /**
     * The folder of compiled classes. It is read for the shipped parametros.cfg and is also the
     * second class path entry of each new loader.
     */
    static final URL CLASES = Navegador.class.getProtectionDomain().getCodeSource().getLocation();
    final PrintStream orixinal = System.out;
    /**
     * Assertions compare this text exactly, so it has to be empty when a test starts; the second
     * abre in one test calls reset first.
     */
    final ByteArrayOutputStream saida = new ByteArrayOutputStream();
    /**
     * Same size as the applet (700x350). cor and conta read the frame back from here.
     */
    final BufferedImage pantalla = new BufferedImage(700, 350, BufferedImage.TYPE_INT_RGB);
    Applet applet;
    JFrame xanela;
    /**
     * Counts every drop made through leva so it can be compared with the applet's intentos.
     */
    int soltas = 0;

    // Abre a actividade cambiando as claves dadas: clave, valor, clave, valor...
    void abre(String... cambios) throws Exception {
        Path dir = Files.createTempDirectory("actividade");
        List<String> linhas = new ArrayList<>();
        // A line changes only when it starts with a key followed by a space. The key is padded to
        // 26 columns and the value ends with ';'. For example, TempoInicial 3 becomes
        // "TempoInicial" plus 14 spaces and then "3;". Keys absent from the file are not added,
        // and if a key is given twice the last pair wins.
        for (String linha : Files.readAllLines(Path.of(CLASES.toURI()).resolve("parametros.cfg"))) {
            for (int i = 0; i < cambios.length; i += 2) {
                if (linha.startsWith(cambios[i] + " ")) {
                    linha = String.format("%-26s%s;", cambios[i], cambios[i + 1]);
                }
            }
            linhas.add(linha);
        }
        Files.write(dir.resolve("parametros.cfg"), linhas);
        // The parent is the platform loader, so classes in these two folders are defined anew
        // instead of shared with the test's loader, which gives each abre fresh static state. The
        // temporary folder comes first, so its parametros.cfg shadows the shipped one.
        ClassLoader cargador = new URLClassLoader(new URL[] {dir.toUri().toURL(), CLASES}, ClassLoader.getPlatformClassLoader());
        // The class belongs to another loader, so the test can only hold it as an Applet and has
        // to use reflection.
        applet = (Applet) cargador.loadClass("ArdoraOrdena").getDeclaredConstructor().newInstance();
        // Redirected before carga, because init already prints the first LMS lines.
        System.setOut(new PrintStream(saida, true));
        xanela = new Navegador().carga(applet);
    }

    @After
    public void pecha() {
        System.setOut(orixinal);
        xanela.dispose();
        for (String p : new String[] {"cmi.core.lesson_status", "cmi.core.lesson_location", "cmi.core.score.raw"}) {
            System.clearProperty(p);
        }
    }

    Object campo(String nome) throws Exception {
        // getDeclaredField finds only fields declared in ArdoraOrdena itself, not inherited ones.
        Field f = applet.getClass().getDeclaredField(nome);
        f.setAccessible(true);
        return f.get(applet);
    }

    int enteiro(String nome) throws Exception {
        return (Integer) campo(nome);
    }

    int[] taboa(String nome) throws Exception {
        // Returns the applet's own array, so a read made after events shows the current positions.
        return (int[]) campo(nome);
    }

    /**
     * Tests count time in these calls. For example, 41 frames carry the game from a solved phrase
     * to the next.
     */
    void cadros(int n) {
        for (int i = 0; i < n; i++) {
            applet.update(pantalla.getGraphics());
        }
    }

    void rato(int id, int x, int y) {
        // Sent synchronously with button 1. The applet picks up and drops on successive presses,
        // so no release is ever sent.
        applet.dispatchEvent(new MouseEvent(applet, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    // Colle a caixa da palabra dada e sóltaa en x, y
    void leva(int palabra, int x, int y) throws Exception {
        int caixa = taboa("solucion")[palabra];
        // Aims at the box's horizontal centre, 20 px below its top. With posInicio 100, posAncho
        // 60 and posFila 5, the presses land at (130, 25).
        int cx = taboa("posInicio")[caixa] + taboa("posAncho")[caixa] / 2, cy = taboa("posFila")[caixa] + 20;
        rato(MouseEvent.MOUSE_MOVED, cx, cy);
        rato(MouseEvent.MOUSE_PRESSED, cx, cy);
        rato(MouseEvent.MOUSE_MOVED, x, y);
        rato(MouseEvent.MOUSE_PRESSED, x, y);
        soltas++;
    }

    // Pon a palabra i na fila i ata que a frase queda resolta
    void resolve() throws Exception {
        // Word i goes to row y = 10, 50, 90 and so on. The mode is checked before each drop, so
        // the loop stops as soon as the phrase counts as solved.
        for (int i = 0; enteiro("modoXogo") == 0; i++) {
            leva(i, 10, i * 40 + 10);
        }
    }

    // Resolve todas as frases, co desprazamento entre elas
    void resolveTodas() throws Exception {
        resolve();
        // Mode 1 is the pause after a solved phrase. 41 frames bring the next phrase back in mode
        // 0, and after the last phrase the mode is 2, which ends the loop.
        while (enteiro("modoXogo") == 1) {
            cadros(41);
            resolve();
        }
    }

    String[] palabrasVisibles() throws Exception {
        // Only the first cantos entries belong to the current phrase. Sorting makes the check
        // independent of the shuffled order.
        String[] p = Arrays.copyOf((String[]) campo("exercicio"), enteiro("cantos"));
        Arrays.sort(p);
        return p;
    }

    static String[] ordenadas(String frase) {
        String[] p = frase.split(" ");
        Arrays.sort(p);
        return p;
    }

    int cor(int x, int y) {
        // Drops the alpha byte so the value can be compared with Color.getRGB masked the same way.
        return pantalla.getRGB(x, y) & 0xffffff;
    }

    // Conta os pixeis da cor dada nun rectángulo
    int conta(Color c, int x0, int y0, int x1, int y1) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += cor(x, y) == (c.getRGB() & 0xffffff) ? 1 : 0;
            }
        }
        return n;
    }

    String codeBase() {
        // The working folder as a file URL, the same value the stub hands the applet.
        return new Navegador().getCodeBase().toString();
    }

    @Test
    public void abreNaPrimeiraFraseCoPistaEOReloxo() throws Exception {
        abre();
        assertEquals(700, applet.getWidth());
        assertEquals(350, applet.getHeight());
        assertArrayEquals(ordenadas("O can corre polo parque"), palabrasVisibles());
        cadros(2);
        assertEquals(358, enteiro("tempo"));
        assertTrue("pista", conta(Color.black, 10, 320, 300, 340) > 0);
        assertTrue("reloxo", conta(Color.black, 645, 20, 690, 80) > 0);
    }

    @Test
    public void moverUnhaPalabraAgarraSegueAFilaEMarcaAsMal() throws Exception {
        abre();
        int caixa = taboa("solucion")[4];
        int x = taboa("posInicio")[caixa] + 5, y = taboa("posFila")[caixa] + 5;
        rato(MouseEvent.MOUSE_MOVED, x, y);
        assertEquals(Cursor.HAND_CURSOR, applet.getCursor().getType());
        rato(MouseEvent.MOUSE_PRESSED, x, y);
        rato(MouseEvent.MOUSE_MOVED, 300, 123);
        // While a box is held, its left edge follows the pointer, but the row reads 125 for a
        // pointer at y 123, so the applet adjusts the vertical position.
        assertEquals(300, taboa("posInicio")[caixa]);
        assertEquals(125, taboa("posFila")[caixa]);
        rato(MouseEvent.MOUSE_PRESSED, 300, 123);
        cadros(1);
        // One frame after the drop, a pixel inside the misplaced box is light grey.
        assertEquals(Color.lightGray.getRGB() & 0xffffff, cor(303, 157));
        rato(MouseEvent.MOUSE_MOVED, 5, 5);
        assertEquals(Cursor.DEFAULT_CURSOR, applet.getCursor().getType());
    }

    @Test
    public void resolverUnhaFrasePasaASeguinteCoBonus() throws Exception {
        abre();
        cadros(10);
        resolve();
        assertEquals(1, enteiro("modoXogo"));
        // As caixas xa non se ven: soltar de novo a palabra no seu sitio non salta a seguinte frase
        leva(0, 10, 10);
        cadros(41);
        assertEquals(0, enteiro("modoXogo"));
        assertArrayEquals(ordenadas("A nena bebe leite"), palabrasVisibles());
        // Solving adds 50 to the remaining time.
        assertEquals(350 + 50, enteiro("tempo"));
        assertEquals("Que bebe a nena?", ((String[]) campo("listaPistas"))[enteiro("indiceExercicio")]);
    }

    @Test
    public void resolverAUltimaMostraAMensaxeAbreAURLEOResumo() throws Exception {
        abre();
        resolveTodas();
        assertEquals(2, enteiro("modoXogo"));
        // The closing message lasts 29 frames without navigation; the 30th frame opens the page in
        // the same frame.
        cadros(29);
        assertFalse(saida.toString().contains("showDocument"));
        cadros(1);
        assertEquals("showDocument " + codeBase() + "felicitacion.html _self\n", saida.toString());
        assertEquals(soltas, enteiro("intentos"));
        assertEquals("sen caixas", 0, conta(new Color(255, 230, 150), 0, 0, 700, 350));
        assertTrue("resumo", conta(new Color(0, 80, 160), 20, 10, 120, 30) > 0);
        assertTrue((Double) campo("tempoInicio") < 60000);
        // A drop made after the game ends is not counted in intentos.
        leva(0, 10, 10);
        assertEquals(soltas - 1, enteiro("intentos"));
    }

    @Test
    public void acabarOTempoSenRepetirRemataOXogo() throws Exception {
        // Option 0 with 3 seconds: mode 3 after 3 frames, and 30 frames later tempo.html opens in
        // a new window and the mode is 19.
        abre("PanelOpcionTempo", "0", "TempoInicial", "3");
        cadros(3);
        assertEquals(3, enteiro("modoXogo"));
        cadros(30);
        assertEquals("showDocument " + codeBase() + "tempo.html _blank\n", saida.toString());
        assertEquals(19, enteiro("modoXogo"));
    }

    @Test
    public void acabarOTempoRepetindoReiniciaOReloxo() throws Exception {
        // Option 1 returns to mode 0 with the clock set back to 3, and the next frame counts it
        // down to 2.
        abre("PanelOpcionTempo", "1", "TempoInicial", "3");
        cadros(33);
        assertEquals(0, enteiro("modoXogo"));
        assertEquals(3, enteiro("tempo"));
        cadros(1);
        assertEquals(2, enteiro("tempo"));
    }

    @Test
    public void acabarOTempoMostraAsSolucions() throws Exception {
        // Option 2 draws nothing in the solution rows during the 30-frame message, shows the
        // solutions on the next frame, then opens tempo.html 29 frames later in mode 9.
        abre("PanelOpcionTempo", "2", "TempoInicial", "3");
        cadros(3 + 30);
        assertEquals("sen solucións durante a mensaxe", 0, conta(Color.black, 10, 30, 300, 50));
        cadros(1);
        assertTrue("solucións", conta(Color.black, 10, 30, 300, 50) > 0);
        cadros(29);
        assertEquals("showDocument " + codeBase() + "tempo.html _blank\n", saida.toString());
        assertEquals(9, enteiro("modoXogo"));
    }

    @Test
    public void scormDunNovoAlumnoAteCompletar() throws Exception {
        abre("CheckScorm", "1");
        // A new learner: the location is written as a single space, and the score starts at 0.
        // Each value is printed only when it changes.
        assertEquals("LMS cmi.core.exit = \nLMS cmi.core.lesson_location =  \nLMS cmi.core.lesson_status = incomplete\n"
                + "LMS cmi.core.score.raw = 0\n", saida.toString());
        resolve();
        cadros(1);
        // Each solved phrase adds 10, so three phrases give 30 and the status becomes completed.
        assertTrue(saida.toString().endsWith("LMS cmi.core.score.raw = 10.0\n"));
        cadros(41);
        resolveTodas();
        cadros(1);
        assertTrue(saida.toString().endsWith("LMS cmi.core.score.raw = 30.0\nLMS cmi.core.lesson_status = completed\n"));
    }

    @Test
    public void scormCambiaAPuntuacionAoCompletarEAoAcabarOTempo() throws Exception {
        // With SCORMBen_ptos set, completing reports 100 instead of the summed score.
        abre("CheckScorm", "1", "SCORMBen_ptos", "1");
        resolveTodas();
        cadros(1);
        assertTrue(saida.toString().endsWith("LMS cmi.core.score.raw = 100.0\n"));
        pecha();
        saida.reset();
        // With SCORMMal_ptos set, running out of time records failed, a score of 0 and the
        // location time.
        abre("CheckScorm", "1", "SCORMMal_ptos", "1", "TempoInicial", "45");
        resolve();
        cadros(41 + 1);
        assertTrue(saida.toString().endsWith("LMS cmi.core.score.raw = 10.0\n"));
        cadros(45 + 50);
        assertTrue(saida.toString().endsWith("LMS cmi.core.lesson_status = failed\nLMS cmi.core.score.raw = 0.0\n"
                + "LMS cmi.core.lesson_location = time\n"));
    }

    // Abre co estado dado na LMS e devolve o modo no que comeza
    int volve(String estado, String lugar, String... cambios) throws Exception {
        if (xanela != null) {
            pecha();
        }
        // JSObject returns these when the applet reads an element that has not been written in
        // memory yet.
        System.setProperty("cmi.core.lesson_status", estado);
        System.setProperty("cmi.core.lesson_location", lugar);
        System.setProperty("cmi.core.score.raw", "20");
        // copyOf pads the array with nulls, and arraycopy then fills them with the extra pairs
        // after CheckScorm 1.
        String[] claves = Arrays.copyOf(new String[] {"CheckScorm", "1"}, 2 + cambios.length);
        System.arraycopy(cambios, 0, claves, 2, cambios.length);
        abre(claves);
        return enteiro("modoXogo");
    }

    @Test
    public void scormAoVolver() throws Exception {
        // completed with FacerSiFeita starts in mode 2 with the stored score of 20 and shows the
        // congratulation page after 3 frames.
        assertEquals(2, volve("completed", "", "FacerSiFeita", "1"));
        assertEquals(20.0, (Double) campo("puntuacionTotal"), 0);
        cadros(3);
        assertTrue(saida.toString().contains("showDocument " + codeBase() + "felicitacion.html _self"));
        // failed at location time starts in mode 3. Any other location starts in mode 1 with
        // intentos at 999.
        assertEquals(3, volve("failed", "time", "FacerSiErro", "1"));
        assertEquals(1, volve("failed", " ", "FacerSiErro", "1"));
        assertEquals(999, enteiro("intentos"));
        // completed without FacerSiFeita starts a new game and writes the score back as 0.
        assertEquals(0, volve("completed", ""));
        assertEquals(0.0, (Double) campo("puntuacionTotal"), 0);
        assertTrue(saida.toString().endsWith("LMS cmi.core.score.raw = 0\n"));
    }

    @Test
    public void aOrdeLeseFilaAFilaDeEsquerdaADereita() throws Exception {
        abre();
        // As dúas primeiras na fila de arriba en orde inversa, e o resto na fila seguinte: mal
        leva(1, 10, 10);
        leva(0, 200, 10);
        for (int i = 2; i < 5; i++) {
            leva(i, 10 * i, 50);
        }
        assertEquals(0, enteiro("modoXogo"));
        // A primeira pasa á esquerda: ben
        leva(0, 5, 10);
        assertEquals(1, enteiro("modoXogo"));
    }

    @Test
    public void aCaixaAgarradaNonBaixaAFaixaDaPistaNinSaeAoReloxo() throws Exception {
        abre();
        int caixa = taboa("solucion")[0];
        int x = taboa("posInicio")[caixa] + 5, y = taboa("posFila")[caixa] + 5;
        rato(MouseEvent.MOUSE_MOVED, x, y);
        rato(MouseEvent.MOUSE_PRESSED, x, y);
        rato(MouseEvent.MOUSE_MOVED, 100, 279);
        // The row stops at 245 for pointers at y 279 and 280, so the box stays above the clue
        // strip.
        assertEquals(245, taboa("posFila")[caixa]);
        rato(MouseEvent.MOUSE_MOVED, 100, 280);
        assertEquals(245, taboa("posFila")[caixa]);
        // Moving toward the clock leaves the box where it was.
        rato(MouseEvent.MOUSE_MOVED, 600, 10);
        assertEquals(100, taboa("posInicio")[caixa]);
        assertEquals(245, taboa("posFila")[caixa]);
    }

    @Test
    public void lenseAsEtiquetasEAsFrasesBaleirasDoFicheiro() throws Exception {
        // The value replaces the phrase list. The game opens at index 2 with Eu vivo en Vigo and
        // the clue Onde vives?, while the labels still come from the file's other keys.
        abre("PanelFrases", "##Eu vivo en Vigo#}##Onde vives?#}");
        assertEquals("Tempo", campo("Etempo"));
        assertEquals("Resumo", campo("Eresumo"));
        assertEquals(2, enteiro("indiceExercicio"));
        assertArrayEquals(ordenadas("Eu vivo en Vigo"), palabrasVisibles());
        assertEquals("Onde vives?", ((String[]) campo("listaPistas"))[2]);
    }

    @Test
    public void lanzaURLSegundoODestino() throws Exception {
        abre();
        // Looked up by reflection because the applet's class belongs to another loader.
        Method lanza = applet.getClass().getMethod("lanzaURL", String.class, int.class);
        lanza.invoke(applet, "a.html", 0);
        lanza.invoke(applet, "http://exemplo.gal/b.html", 2);
        lanza.invoke(applet, "https://exemplo.gal/c.html", 1);
        lanza.invoke(applet, "http://exemplo.gal:porto/", 0);
        lanza.invoke(applet, "", 0);
        // A relative name resolves against the code base. Target 0 gives _blank, 1 _self and 2
        // _parent. A bad port prints URL error instead, and an empty string prints nothing.
        assertEquals("showDocument " + codeBase() + "a.html _blank\nshowDocument http://exemplo.gal/b.html _parent\n"
                + "showDocument https://exemplo.gal/c.html _self\nURL error: http://exemplo.gal:porto/\n", saida.toString());
    }
}
