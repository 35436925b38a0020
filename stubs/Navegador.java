/*
 * Stand-in for the web browser that hosts the applet, doing the browser's part and no more. It
 * puts the applet in a window, serves it as AppletStub and AppletContext, and calls init() and
 * start() as a browser does. showDocument and showStatus print what a browser would open or show.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JFrame;

public class Navegador implements AppletStub, AppletContext {

    final JFrame xanela = new JFrame("Ordena");

    public static void main(String[] args) {
        Applet applet = new ArdoraOrdena();
        new Navegador().carga(applet).setVisible(true);
        applet.start();
    }

    // Mete o applet na xanela e chama a init(). A xanela ten que ser visualizable antes de init,
    // que chama a createImage.
    JFrame carga(Applet applet) {
        applet.setStub(this);
        xanela.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        xanela.add(applet);
        xanela.addNotify();
        applet.init();
        return xanela;
    }

    // AppletStub
    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return new File(System.getProperty("user.dir")).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Always null in this stub, so the applet sees no parameter; a browser returns the matching
     * param tag's value.
     */
    public String getParameter(String name) {
        return null;
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        xanela.getContentPane().setPreferredSize(new Dimension(width, height));
        xanela.pack();
    }

    // AppletContext
    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " " + target);
    }

    public void showStatus(String status) {
        System.out.println(status);
    }

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return null;
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return null;
    }

    /**
     * Empty body: nothing is printed or opened, unlike the two-argument overload and unlike a
     * browser.
     */
    public void showDocument(URL url) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return null;
    }
}
