/*
 * Pins ArithUtils results as exact BigDecimal values. assertEquals uses BigDecimal.equals, where
 * scale counts, so 0.3 and 0.30 would differ.
 */
package android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ArithUtilsTest {

    private final ArithUtils arith = ArithUtils.getInstance();

    @Test
    public void addSubAndMulAreExact() {
        // Exactly 0.3 shows that doubles are converted through their decimal text, not their
        // binary value.
        assertEquals(new BigDecimal("0.3"), arith.add(0.1, 0.2));
        assertEquals(new BigDecimal("0.1"), arith.sub("0.3", "0.2"));
        // null operands are skipped, in varargs and in lists alike.
        assertEquals(new BigDecimal("5"), arith.add(null, (Number) 5));
        assertEquals(new BigDecimal("0.6"), arith.add(0.1, 0.2, null, 0.3));
        assertEquals(new BigDecimal("0.6"), arith.add(0.1, Arrays.asList(0.2, 0.3)));
        assertEquals(new BigDecimal("0.02"), arith.mul(0.1, 0.2));
        assertEquals(new BigDecimal("24"), arith.mul(2, 3, 4));
    }

    @Test
    public void divPercentileAndRadix() {
        // Division rounds half up to ten places: 2 / 3 gives 0.6666666667.
        assertEquals(new BigDecimal("0.3333333333"), arith.div(1, 3));
        assertEquals(new BigDecimal("0.6666666667"), arith.div("2", "3"));
        // Division by zero returns zero instead of throwing, and a zero total gives a percentile
        // of 0.
        assertEquals(BigDecimal.ZERO, arith.div(1, 0));
        assertEquals(33, arith.getPercentile(1, 3));
        assertEquals(67, arith.getPercentile(2, 3));
        assertEquals(0, arith.getPercentile(1, 0));
        // "0xff" read in base 16 and written in base 10 gives "255". Text that does not parse
        // gives "0".
        assertEquals("255", arith.getHexString("0xff", 16, 10));
        assertEquals("0", arith.getHexString("zz", 16, 10));
    }
}
