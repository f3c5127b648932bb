/*
 * Tests the byte array component through the example screen, which is created anew before each
 * test, so every test starts from the screen's settings: MSB first, prefix "0x", index base 1 and
 * App scope. A failing block raises ErrorOccurred on the UI thread, and assertError idles the
 * looper until that event arrives, then checks who raised it. File tests inspect the real files
 * under the screen's folders, and asynchronous operations are awaited through their After events.
 */
package de.pelneren.ursai2bytearray;

import static de.pelneren.ursai2bytearray.example.ExampleLauncher.awaitEvent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.google.appinventor.components.common.FileScope;

import de.pelneren.ursai2bytearray.example.ExampleLauncher;
import de.pelneren.ursai2bytearray.example.ExampleScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrsAI2ByteArrayTest {
    private ExampleScreen screen;
    private UrsAI2ByteArray array;

    @Before
    public void setUp() {
        screen = ExampleLauncher.startScreen();
        array = screen.byteArray;
    }

    /** Takes the screen's next ErrorOccurred event, checks who raised it and returns its message. */
    private String assertError(String functionName, int errorNumber) throws InterruptedException {
        List<Object> event = awaitEvent(screen, "ErrorOccurred");
        // The screen's handler receives the screen as the component, so the list is screen,
        // "ErrorOccurred", then the failing component, function name and number, with the message
        // at index 5. If no event comes, awaitEvent gives null and this line fails with a
        // NullPointerException.
        assertEquals(Arrays.asList(screen, "ErrorOccurred", array, functionName, errorNumber),
                event.subList(0, 5));
        return (String) event.get(5);
    }

    private File appFile(String name) {
        // This is the App scope folder, where ScopedFile puts names without a leading "/".
        return new File(screen.getExternalFilesDir(null), name);
    }

    @Test
    public void screenCreatesComponentWithDefaults() {
        // This compares against a fixed string, so it must change whenever Version's value does.
        assertEquals("1.6.0", array.Version());
        assertTrue(array.MsbFirst());
        assertEquals("0x", array.HexPrefix());
        assertEquals(1, array.Base());
        assertEquals(FileScope.App, array.Scope());
    }

    @Test
    public void settings() {
        array.MsbFirst(false);
        array.HexPrefix("$");
        // Base keeps only 0 or 1: 5 reads back as 1 and -3 as 0.
        array.Base(5);
        assertEquals(1, array.Base());
        array.Base(-3);
        assertEquals(0, array.Base());
        array.Scope(FileScope.Private);
        assertEquals(FileScope.Private, array.Scope());
        // DefaulFiletScope sets the same scope that Scope reads.
        array.DefaulFiletScope(FileScope.Cache);
        assertEquals(FileScope.Cache, array.Scope());
        array.AddWord(0x1234);
        // With MsbFirst false, the word 0x1234 is stored low byte first (34, then 12), and
        // ToString uses the "$" prefix.
        assertEquals("$34 $12", array.ToString());
        // Base is 0 after Base(-3), so index 0 is the first byte, 0x34.
        assertEquals(0x34, array.GetByteAt(0));
    }

    @Test
    public void fillAndClear() throws InterruptedException {
        array.Fill(3, 200);
        assertEquals("0xC8 0xC8 0xC8", array.ToString());
        // 256 fails with 17200 and message "Value out of range.", and the three bytes stay.
        array.Fill(2, 256);
        assertEquals("Value out of range.", assertError("Fill", 17200));
        assertEquals(3, array.Size());
        array.Clear();
        assertEquals("", array.ToString());
    }

    @Test
    public void addInByteOrder() throws InterruptedException {
        array.AddByte(0xFF);
        array.AddWord(0x1234);
        array.AddDWord(0xDEADBEEFL);
        array.MsbFirst(false);
        array.AddWord(0xFFFE);
        array.AddDWord(0x12345678L);
        // MSB first, 0x1234 gives 12 34 and 0xDEADBEEF gives DE AD BE EF. After MsbFirst(false),
        // 0xFFFE gives FE FF and 0x12345678 gives 78 56 34 12, for 13 bytes in all with the
        // leading FF.
        assertEquals("0xFF 0x12 0x34 0xDE 0xAD 0xBE 0xEF 0xFE 0xFF 0x78 0x56 0x34 0x12", array.ToString());

        // Each value just outside its range (256 for a byte, -1 for a word, 2^32 for a dword)
        // fails with 17200 and adds nothing, so the size stays 13.
        array.AddByte(256);
        assertError("AddByte", 17200);
        array.AddWord(-1);
        assertError("AddWord", 17200);
        array.AddDWord(0x100000000L);
        assertError("AddDWord", 17200);
        assertEquals(13, array.Size());
    }

    @Test
    public void addStrings() {
        array.AddASCIIString("Aé");
        array.AddUTF8String("é");
        // "é" has no ASCII code, so AddASCIIString writes 0x3F ("?"), while AddUTF8String writes
        // its two UTF-8 bytes, C3 A9.
        assertEquals("0x41 0x3F 0xC3 0xA9", array.ToString());
        // The count is in bytes, not characters: 1 for "a" plus 2 for "é".
        assertEquals(3, array.GetUTF8ByteSize("aé"));
    }

    @Test
    public void indexedAccessFromBase() throws InterruptedException {
        array.Fill(7, 0);
        // With base 1, SetByteAt(1) writes the first byte, SetWordAt(2) bytes 2 and 3, and
        // SetDWordAt(4) bytes 4 to 7.
        array.SetByteAt(1, 0xAB);
        array.SetWordAt(2, 0xFFFE);
        array.SetDWordAt(4, 0xDEADBEEFL);
        assertEquals("0xAB 0xFF 0xFE 0xDE 0xAD 0xBE 0xEF", array.ToString());
        assertEquals(0xEF, array.GetByteAt(7));
        array.MsbFirst(false);
        // LSB first, SetWordAt(6, 0x1234) puts 34 12 into bytes 6 and 7, and SetDWordAt(1,
        // 0x12345678) puts 78 56 34 12 into bytes 1 to 4.
        array.SetWordAt(6, 0x1234);
        array.SetDWordAt(1, 0x12345678L);
        assertEquals("0x78 0x56 0x34 0x12 0xAD 0x34 0x12", array.ToString());
        array.Base(0);
        // Base 0 shifts every index down by one.
        assertEquals(0x78, array.GetByteAt(0));

        // Seven bytes at base 0 give indexes 0 to 6. Index 7 and -1 fail with 17201, as do a word
        // at 6 and a dword at 4, which would run past the end. Values 256 and -1 fail with 17200.
        // None of these calls changes a byte, as the final assert shows.
        array.GetByteAt(7);
        assertEquals("Index out of range.", assertError("GetByteAt", 17201));
        array.SetByteAt(-1, 1);
        assertError("SetByteAt", 17201);
        array.SetByteAt(0, 256);
        assertError("SetByteAt", 17200);
        array.SetWordAt(6, 1);
        assertError("SetWordAt", 17201);
        array.SetDWordAt(4, 1);
        assertError("SetDWordAt", 17201);
        array.SetDWordAt(0, -1);
        assertError("SetDWordAt", 17200);
        assertEquals("0x78 0x56 0x34 0x12 0xAD 0x34 0x12", array.ToString());
    }

    @Test
    public void insertAndRemoveKeepTheReadPosition() throws InterruptedException {
        array.AddASCIIString("abcd");
        assertEquals('a', array.ReadByte());
        // ReadByte left ReadIndex at 2 (base 1). Inserting at 1, before that position, moves it to
        // 3, and removing that byte moves it back to 2, so the next read still gets the byte after
        // 'a'.
        array.InsertByteAt(1, 'x');
        assertEquals(3, array.ReadIndex());
        assertEquals('x', array.RemoveByteAt(1));
        assertEquals(2, array.ReadIndex());
        // "b" and "c" go, leaving "ad" with ReadIndex still 2, so ReadByte then gives 'd'.
        array.RemoveBytes(2);
        assertEquals("0x61 0x64", array.ToString());
        assertEquals('d', array.ReadByte());
        // In a two-byte array, InsertByteAt(4) is out of range, while at index 3 it is the value
        // 256 that fails. RemoveByteAt(3) is out of range because only 1 and 2 hold bytes.
        array.InsertByteAt(4, 1);
        assertError("InsertByteAt", 17201);
        array.InsertByteAt(3, 256);
        assertError("InsertByteAt", 17200);
        array.RemoveByteAt(3);
        assertError("RemoveByteAt", 17201);
    }

    @Test
    public void appendAnotherByteArray() throws InterruptedException {
        UrsAI2ByteArray other = new UrsAI2ByteArray(screen);
        other.AddWord(0x0203);
        array.AddByte(1);
        array.Append(other);
        assertEquals("0x01 0x02 0x03", array.ToString());
        // A screen is not a byte array, so Append fails with 17202 and message "Invalid Type.".
        array.Append(screen);
        assertEquals("Invalid Type.", assertError("Append", 17202));
    }

    @Test
    public void conversions() {
        array.AddASCIIString("123456789");
        // 0xCBF43926 is the standard CRC-32 check value for "123456789".
        assertEquals(0xCBF43926L, array.CRC32());
        assertEquals(9, array.Size());
        array.ReadByte();
        // CRC32 does not move the read position: after one ReadByte, 8 of the 9 bytes remain.
        assertEquals(8, array.Available());
        assertArrayEquals("123456789".getBytes(StandardCharsets.US_ASCII), array.toByteArray());
        // The signed byte -56 maps to 256 - 56 = 200.
        assertEquals(200, UrsAI2ByteArray.toUnsignedInt((byte) -56));
        // ToHex keeps only the requested number of low digits: 0x1234 with 2 gives "0x34". A count
        // of 3, or a value beyond 32 bits, gives "--".
        assertEquals("0x34", array.ToHex(0x1234, 2));
        assertEquals("0x1234", array.ToHex(0x1234, 4));
        assertEquals("0xFFFFFFFF", array.ToHex(0xFFFFFFFFL, 8));
        assertEquals("--", array.ToHex(1, 3));
        assertEquals("--", array.ToHex(0x100000000L, 8));
    }

    @Test
    public void sequentialReads() throws InterruptedException {
        array.AddByte(0xFF);
        array.AddWord(0xFFFE);
        array.AddDWord(0xFFFFFFFDL);
        array.AddByte(7);
        assertEquals(0xFF, array.ReadByte());
        assertEquals(0xFFFE, array.ReadWord());
        assertEquals(0xFFFFFFFDL, array.ReadDWord());
        // At base 1, seven bytes read put ReadIndex at 1 + 7 = 8, the last byte.
        assertEquals(8, array.ReadIndex());
        // Only one byte is left, so ReadWord fails with 17203. Available is 0 afterwards, so the
        // failed read still moved the position to the end, and the next ReadByte fails too.
        array.ReadWord();
        assertEquals("Read beyond end of array.", assertError("ReadWord", 17203));
        assertEquals(0, array.Available());
        array.ReadByte();
        assertError("ReadByte", 17203);

        array.MsbFirst(false);
        // The bytes are FF FF FE FF FF FF FD 07. Index 2 starts at FF FE, which LSB first reads as
        // 0xFEFF. The next four bytes, FF FF FF FD, read as 0xFDFFFFFF.
        array.ReadIndex(2);
        assertEquals(0xFEFF, array.ReadWord());
        assertEquals(0xFDFFFFFFL, array.ReadDWord());
        // From index 6 only FF FD 07 remain, which is too few for a dword.
        array.ReadIndex(6);
        array.ReadDWord();
        assertError("ReadDWord", 17203);
        // 0 is below base 1 and reads back as 1.
        array.ReadIndex(0);
        assertEquals(1, array.ReadIndex());
        assertEquals(0xFF, array.ReadByte());
    }

    @Test
    public void readStrings() {
        // The bytes are C3 A4 3B 62 00 63 64 23 65, since "ä" takes two bytes.
        array.AddUTF8String("ä;b");
        array.AddByte(0);
        array.AddASCIIString("cd#e");
        assertEquals("ä", array.ReadUTF8StringUntil(";"));
        // The argument "\\0", a backslash and a zero, stands for the zero byte as terminator.
        assertEquals("b", array.ReadASCIIStringUntil("\\0"));
        assertEquals("cd", array.ReadASCIIStringUntil("#"));
        // No terminator follows "e", so the read runs to the end and returns it, leaving nothing
        // available.
        assertEquals("e", array.ReadUTF8StringUntil("\\0"));
        assertEquals(0, array.Available());
        array.ReadIndex(1);
        // ReadUTF8String reads to the end and keeps the zero byte as "\0" in the string.
        assertEquals("ä;b\0cd#e", array.ReadUTF8String());
        array.ReadIndex(8);
        // At base 1, index 8 is the "#", so "#e" remains.
        assertEquals("#e", array.ReadASCIIString());
    }

    @Test
    public void writeToFile() throws Exception {
        array.AddASCIIString("ab");
        array.WriteToFile("w.bin", false);
        File file = appFile("w.bin");
        // AfterFileWritten carries the name as given, then the resolved absolute path.
        assertEquals(Arrays.asList(array, "AfterFileWritten", "w.bin", file.getAbsolutePath()),
                awaitEvent(screen, "AfterFileWritten"));
        // With append true the file becomes "abab". With false, the next call replaces it with
        // "ab".
        array.WriteToFileSync("w.bin", true);
        assertEquals("abab", new String(Files.readAllBytes(file.toPath())));
        array.WriteToFileSync("w.bin", false);
        assertEquals("ab", new String(Files.readAllBytes(file.toPath())));

        // A leading "/" places the file on external storage, and the missing folder dir is created
        // for it.
        array.WriteToFileSync("/dir/w.bin", false);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dir/w.bin").exists());
        array.Scope(FileScope.Private);
        array.WriteToFileSync("p.bin", false);
        // Private scope resolves to the app's internal files folder.
        assertTrue(new File(screen.getFilesDir(), "p.bin").exists());

        array.WriteToFileSync("//asset.bin", false);
        // A "//" asset name cannot be written and fails with 2106. The message is built by
        // Form.dispatchErrorOccurredEvent from the number and the file name.
        assertEquals("Error 2106: //asset.bin", assertError("WriteToFile", 2106));
    }

    @Test
    public void readFromFile() throws Exception {
        Files.write(appFile("r.bin").toPath(), new byte[] {1, (byte) 0xFF});
        array.AddByte(9);
        array.ReadByte();
        // The read replaces the contents and resets the position: the old byte 9 is gone, and the
        // next ReadByte gives the first byte, 1.
        array.ReadFromFileSync("r.bin");
        assertEquals("0x01 0xFF", array.ToString());
        assertEquals(1, array.ReadByte());
        array.Clear();
        array.ReadFromFile("r.bin");
        // AfterFileRead carries no arguments.
        assertEquals(Arrays.asList(array, "AfterFileRead"), awaitEvent(screen, "AfterFileRead"));
        assertEquals("0x01 0xFF", array.ToString());

        array.ReadFromFileSync("missing.bin");
        // A missing file gives 2101, with the name as the message argument.
        assertEquals("Error 2101: missing.bin", assertError("ReadFromFile", 2101));
    }

    @Test
    public void readPackagedAsset() throws Exception {
        // The "//" prefix reads the packaged asset greeting.txt instead of a file in a scope.
        array.ReadFromFileSync("//greeting.txt");
        assertEquals("Hello, asset!", array.ReadASCIIString());
        array.Clear();
        array.ReadFromFile("//greeting.txt");
        awaitEvent(screen, "AfterFileRead");
        assertEquals("Hello, asset!", array.ReadASCIIString());
        array.ReadFromFile("//missing.txt");
        // A missing asset reports the same 2101 as a missing file, here through the asynchronous
        // read.
        assertError("ReadFromFile", 2101);
    }

    @Test
    public void deleteFile() throws Exception {
        array.WriteToFileSync("d.bin", false);
        File file = appFile("d.bin");
        assertTrue(file.exists());
        array.DeleteFile("d.bin");
        // Polls for up to 500 rounds of 10 ms for the file to disappear before asserting.
        for (int i = 0; i < 500 && file.exists(); i++) {
            Thread.sleep(10);
        }
        assertFalse(file.exists());
        array.DeleteFile("//asset.bin");
        // Deleting an asset name fails with 2105, reported under the function name "Delete".
        assertError("Delete", 2105);
    }
}
