/*
 * Checks the conversion between a gear flag string and tooth counts, where index i of the string
 * stands for 18 + i teeth, and that Maska turns a flag string into its mask form and back
 * unchanged.
 */
package brivirio.podbor_shesteren_differenciala;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GearsTest {
    @Test
    public void flagStringToToothCountsAndBack() {
        Gears g = new Gears();
        // Indices 1, 2 and 82 of this 83-character string are set, giving 19, 20 and 100 teeth.
        assertArrayEquals(new Integer[]{19, 20, 100}, g.getGArr("0110" + "0".repeat(78) + "1"));
        assertEquals(3, (int) g.getSize("0110" + "0".repeat(78) + "1"));
        // The default flag string selects the same counts as the full range 18 to 100.
        assertArrayEquals(g.getGArr(18, 100), g.getGArr(g.getDefString()));
        Maska m = new Maska();
        String flags = "1001" + g.getDefString().substring(4);
        assertEquals(flags, m.getMaska(m.setMaska(flags)));
    }
}
