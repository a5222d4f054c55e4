/*
 * Builds scenes whose one white shape carries an HTML view of the given source, plays them
 * headless and checks the result by scanning screen rows for exact colours: black text, red text
 * from the page's styles, blue links and 0xff8000 once a link has the focus. Keys and pointer
 * presses go straight to the canvas, and the link that was followed is read back from field 1 of
 * the node DEF 1. One test writes its page and style sheet into the class path directory so the
 * view can load them by name.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The HTML view (node 24) as a shape's texture, played through a scene. */
public class HtmlTest {
    /**
     * The style sheet makes each p red, so below the black h1 both paragraphs draw red, and the hr
     * lies between them.
     */
    static final String PAGE = "<html><head><style>p { color: #ff0000 }</style></head><body><h1>Title</h1>"
        + "<p>Some <b>bold</b> text and a <a href=\"next\">link</a></p><hr/><p style=\"text-align: right\">right</p></body></html>";

    /** A white shape of 160x160 (pixels 8..168 on the 176x176 screen) showing an HTML view (DEF 1) of the source. */
    static SceneCanvas play(String name, String source) throws Exception {
        SceneWriter w = new SceneWriter();
        w.node(2, 0).field(0).node(3, 0).field(0).i32(255).i32(255).i32(255)
            .field(3).node(24, 1).field(0).str(source).end().end()
            .field(1).node(4, 0).field(0).vec2(160, 160).end().end();
        return Device.play(w.save(name));
    }

    /** [count, left, top, right, bottom, longest run in a row] of the pixels of that colour in the rows y0..y1. */
    static int[] find(SceneCanvas c, int rgb, int y0, int y1) {
        // Minimum slots start at 999 and maximum slots at -1, so the first match sets both; with
        // no match the count and the longest run stay 0.
        int[] r = { 0, 999, 999, -1, -1, 0 };
        int w = c.getWidth();
        int[] row = new int[w];
        for (int y = y0; y < y1; y++) {
            c.screen.getRGB(row, 0, w, 0, y, w, 1);
            for (int x = 0, run = 0; x < w; x++) {
                // run counts matching pixels in a row and drops to 0 on any other colour. For
                // match, match, other, match the runs are 1, 2, 0, 1, giving a count of 3 and a
                // longest run of 2.
                run = (row[x] & 0xffffff) == rgb ? run + 1 : 0;
                if (run == 0) continue;
                r[0]++;
                r[1] = Math.min(r[1], x);
                r[2] = Math.min(r[2], y);
                r[3] = Math.max(r[3], x);
                r[4] = Math.max(r[4], y);
                r[5] = Math.max(r[5], run);
            }
        }
        return r;
    }

    /**
     * Presses the key code of a game action and ticks once; no release is sent.
     */
    static void key(SceneCanvas c, int action) {
        c.keyPressed(c.getKeyCode(action));
        c.tick();
    }

    static String href(SceneCanvas c) {
        return ((StringField) c.scene.loader.refs[1].children[1]).text;
    }

    @Test
    public void pageDrawsStyledAndTheDownKeyReachesTheLink() throws Exception {
        SceneCanvas c = play("html1.bin", PAGE);
        // The second call narrows to the lowest row holding black, and a run of at least 150 of
        // the 160 view pixels shows that this row belongs to the rule across the view.
        int[] ruler = find(c, 0, 8, 168);
        ruler = find(c, 0, ruler[4], ruler[4] + 1);
        assertTrue(ruler[5] >= 150);
        // Stops 2 rows above the rule's top so the rule's own pixels are not counted as title.
        int[] title = find(c, 0, 8, ruler[2] - 2);
        int[] red = find(c, 0xff0000, 8, ruler[2]);
        // Red below the rule is the right-aligned paragraph; red above it is the first paragraph.
        int[] right = find(c, 0xff0000, ruler[4] + 1, 168);
        int[] link = find(c, 0x0000ff, 8, 168);
        assertTrue(title[4] < red[2]);
        // The title ends above the red text and is taller than it.
        assertTrue(title[4] - title[2] > red[4] - red[2]);
        assertTrue(link[1] > red[1] && link[5] > 10);
        // The view spans x 8 to 168, so text starting past 110 and reaching past 150 sits at the
        // right edge.
        assertTrue(right[1] > 110 && right[3] > 150);
        SceneCanvas plain = play("html2.bin", PAGE.replace("<b>bold</b>", "bold"));
        // With the b element replaced by plain text, fewer red pixels are drawn.
        assertTrue(red[0] > find(plain, 0xff0000, 8, ruler[2])[0]);

        key(c, Canvas.FIRE);
        // FIRE before any link has the focus leaves the href empty.
        assertEquals("", href(c));
        key(c, Canvas.DOWN);
        assertEquals(0, find(c, 0x0000ff, 8, 168)[0]);
        // After DOWN no blue remains, and exactly as many 0xff8000 pixels appear as the link had
        // blue ones.
        assertEquals(link[0], find(c, 0xff8000, 8, 168)[0]);
        key(c, Canvas.FIRE);
        assertEquals("next", href(c));
        ((StringField) c.scene.loader.refs[1].children[1]).setText("");
        // The href is cleared first, so "next" can only come back from this press, 2 pixels inside
        // the link's top left corner.
        c.pointerPressed(link[1] + 2, link[2] + 2);
        c.tick();
        assertEquals("next", href(c));
    }

    @Test
    public void unclosedAndStrayTagsStillDraw() throws Exception {
        // Stray end tags, unclosed elements, an entity and an image source that is never served
        // must still draw text.
        SceneCanvas c = play("html3.bin", "<html><body><p>one</b></i> <b>two <i>three<br>four &amp; <img src=\"none.png\"><p>five<p>six");
        int[] text = find(c, 0, 8, 168);
        assertTrue(text[0] > 50);
        // Black spanning more than 20 rows shows the text broke into several lines.
        assertTrue(text[4] - text[2] > 20);
        StringBuffer b = new StringBuffer();
        // 300 b elements, none closed, nest ever deeper.
        for (int i = 0; i < 300; i++) b.append("<b>x ");
        assertTrue(find(play("html7.bin", b.toString()), 0, 8, 168)[0] > 50);
    }

    @Test
    public void marginPaddingAndBorderShorthandsTakeEffect() throws Exception {
        SceneCanvas c = play("html8.bin", "<div style=\"background-color: #00ff00; margin: 2px 20px\">x</div>"
            + "<div style=\"background-color: #ffff00; padding: 2px 10px 2px 40px\">x</div><div style=\"border: thin solid #ff0000\">x</div>");
        int[] margin = find(c, 0x00ff00, 8, 168);
        int[] padding = find(c, 0xffff00, 8, 168);
        // margin 2px 20px insets the green box by 20 on each side: 8 + 20 = 28 and 168 - 20 - 1 =
        // 147. Padding stays inside the background, which still starts at x 8.
        assertTrue(margin[1] == 28 && margin[3] == 147 && padding[1] == 8);
        // The left padding of 40 puts the second div's text at x 8 + 40 = 48 or further.
        assertTrue(find(c, 0, padding[2], padding[4])[1] >= 48);
        // A red run over 100 pixels is the border's horizontal edge.
        assertTrue(find(c, 0xff0000, 8, 168)[5] > 100);
    }

    @Test
    public void relativeFontSizesAndTheStyleOfABreakAreTheirOwn() throws Exception {
        int n = find(play("html9.bin", "<h1>W</h1>"), 0, 8, 168)[0];
        // larger and 100% inside the h1 give the W the same black pixel count as the h1 alone.
        assertEquals(n, find(play("html9.bin", "<h1><span style=\"font-size: larger\">W</span></h1>"), 0, 8, 168)[0]);
        assertEquals(n, find(play("html9.bin", "<h1><span style=\"font-size: 100%\">W</span></h1>"), 0, 8, 168)[0]);
        SceneCanvas c = play("html10.bin", "<style>.r { color: #ff0000 }</style><p class=\"r\">a<br class=\"z\">b</p>"
            + "<p style=\"color: #ff0000\">c<br style=\"color: #0000ff\">d</p>");
        assertTrue(find(c, 0xff0000, 8, 168)[0] > 20);
        // Class z and the blue style on the br leave no black or blue, so the text around each br
        // keeps its paragraph's red.
        assertEquals(0, find(c, 0, 8, 168)[0] + find(c, 0x0000ff, 8, 168)[0]);
    }

    @Test
    public void nestedElementsInheritAlikeOnEveryLayoutAndTakeTheLinkColour() throws Exception {
        SceneCanvas c = play("html6.bin", "<h2>Head<p>one</p></h2><p><a href=\"x\">a <b>bold</b></a></p>");
        int[] text = find(c, 0, 8, 168);
        int[] link = find(c, 0x0000ff, 8, 168);
        key(c, Canvas.DOWN);
        // DOWN leaves the black pixel count unchanged.
        assertEquals(text[0], find(c, 0, 8, 168)[0]);
        // Every link pixel, the bold part included, turns 0xff8000 when focused.
        assertEquals(link[0], find(c, 0xff8000, 8, 168)[0]);
        assertTrue(link[3] - link[1] > 20);
    }

    @Test
    public void keysScrollToALinkBelowTheView() throws Exception {
        StringBuffer b = new StringBuffer("<body>");
        // Twenty paragraphs push the link below the 160-pixel view.
        for (int i = 0; i < 20; i++) b.append("<p>line ").append(i).append("</p>");
        SceneCanvas c = play("html4.bin", b.append("<a href=\"far\">far</a></body>").toString());
        // Presses DOWN at most 100 times, until focused link pixels show in the view.
        for (int i = 0; i < 100 && find(c, 0xff8000, 8, 168)[0] == 0; i++) key(c, Canvas.DOWN);
        key(c, Canvas.FIRE);
        assertEquals("far", href(c));
    }

    @Test
    public void documentAndLinkedStyleSheetLoadByName() throws Exception {
        // The root of the test class path, where the page and its style sheet are written.
        File dir = new File(SceneWriter.class.getResource("/").getFile());
        write(new File(dir, "page.html"), "<html><head><link href=\"/page.css\"/></head><body><p class=\"x\">blue</p></body></html>");
        write(new File(dir, "page.css"), "/* linked */ p.x { color: #0000ff; background-color: #00ff00 }");
        SceneCanvas c = play("html5.bin", "/page.html");
        // The document and its linked sheet load in the background, so this ticks for up to 100
        // times 20 ms before the checks.
        for (int i = 0; i < 100 && find(c, 0x0000ff, 8, 168)[0] == 0; i++) {
            Thread.sleep(20);
            c.tick();
        }
        assertTrue(find(c, 0x0000ff, 8, 168)[0] > 10);
        // The green background comes from the linked sheet only, so its pixels show that it
        // loaded.
        assertTrue(find(c, 0x00ff00, 8, 168)[0] > 100);
    }

    /**
     * Replaces the file with the UTF-8 bytes of the text.
     */
    static void write(File f, String text) throws Exception {
        FileOutputStream o = new FileOutputStream(f);
        o.write(text.getBytes("UTF-8"));
        o.close();
    }
}
