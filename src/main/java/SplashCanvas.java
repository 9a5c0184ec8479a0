/*
 * Full-screen start screen that draws a centered image on white, with one line of blue text above
 * it and one below. Any key press moves to the main screen.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
    private SoftClock app;
    private Image splashImage;
    
    public SplashCanvas(SoftClock app) {
        this.app = app;
        setFullScreenMode(true);
        try {
            splashImage = Image.createImage("/splash.png");
        } catch (IOException e) {
        }
    }
    
    public final void paint(Graphics graphics) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        // An anchor of 0 is treated as top-left, so these coordinates center the image.
        graphics.drawImage(splashImage,
                (getWidth() - splashImage.getWidth()) / 2,
                (getHeight() - splashImage.getHeight()) / 2, 0);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM));
        graphics.setColor(0, 0, 255);
        String title = "ZETA4242";
        // The first line's top sits one font height above the image, so the line ends where the
        // image begins. The second line starts at the image's bottom edge.
        graphics.drawString(title,
                (getWidth() - graphics.getFont().stringWidth(title)) / 2,
                ((getHeight() - splashImage.getHeight()) / 2)
                - graphics.getFont().getHeight(), 0);
        graphics.setColor(0, 0, 255);
        title = "г. Северодвинск, 2011";
        graphics.drawString(title,
                (getWidth() - graphics.getFont().stringWidth(title)) / 2,
                ((getHeight() - splashImage.getHeight()) / 2)
                + splashImage.getHeight(), 0);
    }
    
    public final void keyPressed(int keyCode) {
        app.showMainCanvas();
    }
}
