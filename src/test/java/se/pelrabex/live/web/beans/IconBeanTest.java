/*
 * Checks IconBean.upscaleIcon, which rewrites the size in an icon: name to the smallest size of
 * that icon family that is at least the requested one. It leaves names it does not recognize
 * unchanged.
 */
package se.pelrabex.live.web.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IconBeanTest {

    @Test
    void sizedIconsMoveToTheSmallestSizeAtLeastTheRequestedOne() {
        // Only the leading size segment changes: i16 becomes i48 for a request of 40, and the
        // cat32 folder stays as it is.
        assertEquals("icon:i48/cat32/x.png", IconBean.upscaleIcon("icon:i16/cat32/x.png", 40));
        assertEquals("icon:i24/x.png", IconBean.upscaleIcon("icon:i16/x.png", 24));
        // 100 is above every o size, so the largest one, 64, is used.
        assertEquals("icon:o64/table.png", IconBean.upscaleIcon("icon:o16/table.png", 100));
        // "t" icons are served from the "o" set
        assertEquals("icon:o32/font.png", IconBean.upscaleIcon("icon:t16/font.png", 32));
    }

    @Test
    void classicIconsStopAt48() {
        assertEquals("icon:48/x.png", IconBean.upscaleIcon("icon:16/x.png", 64));
        // A request below the current size can shrink it: asking for 8 turns 32 into 16.
        assertEquals("icon:16/x.png", IconBean.upscaleIcon("icon:32/x.png", 8));
    }

    @Test
    void otherNamesAreKept() {
        assertEquals("icon:symbol/x", IconBean.upscaleIcon("icon:symbol/x", 48));
        assertEquals("icon:overlay/x", IconBean.upscaleIcon("icon:overlay/x", 48));
        // i20 is not one of the sizes the method rewrites, so the name stays as it is.
        assertEquals("icon:i20/x.png", IconBean.upscaleIcon("icon:i20/x.png", 48));
        assertEquals("mt:image/abc", IconBean.upscaleIcon("mt:image/abc", 48));
    }
}
