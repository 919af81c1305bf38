/*
 * Builds a byte stream with DataOutputStream and reads it back through a single DataReader shared
 * by several record types, each read starting where the previous one stopped. It reads two image
 * records (one with its optional fields, one without), two side specs, a label and a name entry.
 * Finally it expects a third image read on the leftover byte to throw GdxRuntimeException.
 */
package com.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.GdxRuntimeException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DataReaderTest {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private void string(String text) throws IOException {
        // A string is written as one length byte followed by its UTF-8 bytes; "语言" takes 6 bytes,
        // 3 per character.
        byte[] utf8 = text.getBytes(StandardCharsets.UTF_8);
        // writeByte keeps only the low 8 bits, so this helper suits strings of at most 255 UTF-8
        // bytes.
        out.writeByte(utf8.length);
        out.write(utf8);
    }

    @Test
    public void eachRecordReadsBackWhatItWasGivenWithItsConditionalFields() throws IOException {
        out.write(new byte[]{5, 1, (byte) 0x96, 0x01, 2, 3, 7, 1});
        // DataOutputStream writes floats and ints big-endian, four bytes each.
        out.writeFloat(0.25f);
        out.write(new byte[]{5, 0, 1, 0});
        out.writeInt(70000);
        out.write(new byte[]{2, 1, 1, 0, 0});
        out.writeInt(-1);
        out.writeByte(0);
        string("Start");
        string("语言");
        out.writeByte(4);
        DataReader reader = new DataReader(bytes.toByteArray());

        ImageDataRecord image = new ImageDataRecord();
        image.read(reader, 2);
        assertTrue(image.hasIndex);
        assertEquals(150, image.index);
        assertEquals(FlipType.Vertical, image.flip);
        assertEquals(FillMethod.Radial, image.fillMethod);
        assertEquals(7, image.fillSteps);
        assertTrue(image.fillFlag);
        assertEquals(0.25f, image.fillAmount, 0);

        ImageDataRecord plain = new ImageDataRecord();
        // The second record has no index and no fill amount, which reads as 0.
        plain.read(reader, 2);
        assertFalse(plain.hasIndex);
        assertEquals(FlipType.Horizontal, plain.flip);
        assertEquals(FillMethod.None, plain.fillMethod);
        assertEquals(0, plain.fillAmount, 0);

        SideSpec sides = new SideSpec();
        sides.readFrom(reader);
        // 70000 does not fit in two bytes, so it was written as a full int.
        assertEquals(70000, sides.index);
        assertArrayEquals(new SideType[]{SideType.height_height, SideType.width_width}, sides.sides);
        assertArrayEquals(new boolean[]{true, false}, sides.flags);
        SideSpec defaults = new SideSpec();
        // A spec read from the following bytes falls back to width then height sides.
        defaults.readFrom(reader);
        assertArrayEquals(new SideType[]{SideType.width_width, SideType.height_height}, defaults.sides);

        assertEquals("Start", new LabelEntry(reader).label);
        assertEquals("语言", new NameEntry(reader).name);
        // Only the single byte 4 is left, and the test expects the read to throw rather than
        // return a partial record.
        assertThrows(GdxRuntimeException.class, () -> new ImageDataRecord().read(reader, 2));
    }
}
