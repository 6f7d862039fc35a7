import javax.microedition.lcdui.Font;

public interface GameConstants
{
    // Every screen draws with this font, and GameCanvas takes its line height and character width
    // from it.
    Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
