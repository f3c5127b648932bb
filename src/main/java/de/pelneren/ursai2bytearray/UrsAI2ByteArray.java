/*
 * Keeps a growable list of bytes for App Inventor blocks. Blocks fill it by appending, filling,
 * inserting or setting values, and read it back by index or through a sequential read cursor.
 * Bytes are stored signed (-128..127), and the read methods return them unsigned, while words and
 * double words are split and joined in the order chosen by msbFirst. Block-facing indices start at
 * base (0 or 1) and are shifted to zero-based list positions on entry, whereas readIndex is kept
 * zero-based internally. Bad values or indices are reported through form.ErrorOccurred with codes
 * 17200–17203, and the stored bytes are left unchanged. File methods move the whole array to or
 * from storage in the selected scope, either synchronously or asynchronously with an After event
 * on the UI thread.
 */
package de.pelneren.ursai2bytearray;

import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.FileScope;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.errors.StopBlocksExecution;
import com.google.appinventor.components.runtime.util.FileReadOperation;
import com.google.appinventor.components.runtime.util.FileUtil;
import com.google.appinventor.components.runtime.util.FileWriteOperation;
import com.google.appinventor.components.runtime.util.IOUtils;
import com.google.appinventor.components.runtime.util.ScopedFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.Checksum;

/**
 * Non-visible extension component. The mutable state shared by the blocks is the bytes list
 * together with readIndex, so every method that adds, removes or replaces list elements also
 * decides what happens to the read cursor.
 */
@DesignerComponent(version = 1,
        versionName = UrsAI2ByteArray.VersionName, dateBuilt = UrsAI2ByteArray.dateBuilt, category = ComponentCategory.EXTENSION,
        description = "AI2 extension block to store a byte array.",
        helpUrl = "https://byte-extension.example/android-AI2-ByteArray.html",
        nonVisible = true, iconName = "aiwebres/icon.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames =  "android.permission.WRITE_EXTERNAL_STORAGE, android.permission.READ_EXTERNAL_STORAGE")

public class UrsAI2ByteArray extends AndroidNonvisibleComponent   {

    /**
     * Tag for the Android log messages written by the file operations.
     */
    static final String LOG_TAG = "BYTE";
    static final String VersionName = "1.6.0";
    static final String dateBuilt = "2025-02-17";

    //values
    public ArrayList<Byte> bytes = new ArrayList<>();
    /**
     * Selects byte order for the word and double-word methods: true puts the high byte at the
     * lower index, false puts the low byte first.
     */
    boolean msbFirst = true;
    /**
     * Index that blocks use for the first element; Base() keeps it at 0 or 1, and every indexed
     * method subtracts it before touching the list.
     */
    int base = 1;
    /**
     * Text placed before each hex pair by ToString and ToHex; it may be empty.
     */
    String prefix = "0x";
    /**
     * Zero-based position of the next sequential read. It can exceed the list size after ReadIndex
     * is set high, which Available then reports as 0.
     */
    int readIndex = 0;

    /**
     * File scope handed to every read, write and delete operation; changed by DefaulFiletScope and
     * Scope.
     */
    private FileScope scope = FileScope.App;

    //CONSTRUCTOR
    public UrsAI2ByteArray(ComponentContainer container) {
        super(container.$form());
    }

    // Property METHODS
    @SimpleProperty( description = "Returns the component's version name.")
    public String Version(){
        return VersionName;
    }

    /**
     * Changing the order affects only later calls; bytes already stored are not reordered.
     */
    @DesignerProperty(
            editorType = "boolean",
            defaultValue = "True")
    @SimpleProperty(description = "Byte order for words and integers.")
    public void MsbFirst(boolean value) {
        this.msbFirst = value;
    }

    @SimpleProperty(category = PropertyCategory.BEHAVIOR, description = "Byte order for words and integers.")
    public boolean MsbFirst() {
        return (this.msbFirst);
    }

    @DesignerProperty(editorType = "text", defaultValue ="0x")
    @SimpleProperty(description = "Prefix for hexadecimal outputs.")
    public void HexPrefix(String value){
        prefix = value;
    }
    @SimpleProperty(category = PropertyCategory.BEHAVIOR, description = "Prefix for hexadecimal outputs.")
    public String HexPrefix(){
        return prefix;
    }

    /**
     * Out-of-range input is clamped instead of reported: 5 becomes 1 and -3 becomes 0. Changing
     * base does not move readIndex, so ReadIndex() then reports a value shifted by the difference.
     */
    @DesignerProperty(editorType = "non_negative_integer", defaultValue ="1")
    @SimpleProperty(description = "Index of first element of the array (0 or 1).")
    public void Base(int value){
        if (value > 1) value = 1;
        if (value < 0) value = 0;
        base = value;
    }
    @SimpleProperty(category = PropertyCategory.BEHAVIOR, description = "Index of first element of the array (0 or 1).")
    public int Base(){
        return base;
    }

    @SimpleProperty(description = "Index of the element that is read next.")
    public int ReadIndex(){
        // Converts the zero-based cursor to block numbering, e.g. readIndex 0 with base 1 reads as
        // 1.
        return readIndex + base;
    }

    @SimpleProperty(description = "Index of the element that is read next.")
    public void ReadIndex(int Value){
        // Values below base are raised to base so the internal cursor never goes negative. There
        // is no upper limit, so after a value past the end, ReadByte, ReadWord and ReadDWord
        // report 17203.
        if (Value < base) Value = base;
        readIndex = Value - base;
    }


    //FUNCTIONS

    @SimpleProperty(description = "Returns the number of bytes that can be read.")
    public int Available(){
        // Subtracts the cursor from the size; a cursor set past the end gives a negative
        // difference, which is clamped to 0.
        int result = bytes.size() - readIndex;
        if (result < 0) result =0;
        return result;
    }

    @SimpleProperty( description = "Returns the number of stored bytes.")
    public int Size(){
        return bytes.size();
    }

    @SimpleProperty( description = "Returns the CRC32 of stored bytes.")
    public long CRC32(){
        // Feeds a fresh array copy of the whole list to java.util.zip.CRC32; an empty list gives
        // 0.
        Checksum crc32 = new java.util.zip.CRC32();
        crc32.update(toByteArray(), 0, bytes.size());
        return crc32.getValue();
    }

    @SimpleFunction( description = "Removes all entries.")
    public void Clear() {
        // Replaces the list with a new one and rewinds the cursor, so reads start at the first
        // byte again.
        bytes = new ArrayList<Byte>();
        readIndex = 0;
    }

    /**
     *
     * @param Count number of elements
     * @param Value value to fill into array.
     */
    @SimpleFunction( description = "Fills the byte array with 'Count' elements and fills them with 'Value'.")
    public void Fill(int Count, int Value) {
        // The range check runs before anything is touched, so an invalid Value leaves the current
        // contents in place.
        if ((Value > 255) || (Value < 0)) {
            form.ErrorOccurred(this, "Fill", 17200, "Value out of range.");
            return;
        }
        // Maps 128..255 into the signed byte range, e.g. 200 becomes -56, which getByte turns back
        // into 200.
        if (Value > 0x7f) Value = Value - 256;
        // Replaces the contents rather than extending them, using Count copies; Count 0 yields an
        // empty list.
        bytes = new ArrayList<Byte>(Count);
        for (int i=0; i<Count; i++) bytes.add((byte) Value);
        readIndex = 0;
    }


    /**
     * Reinterprets a signed byte as 0..255 by masking off the sign-extended bits, e.g. -1 becomes
     * 255.
     */
    public static int toUnsignedInt(byte x) {
        return x & 0xff;
    }

    @SimpleFunction(description = "Returns the array as a hex string.")
    public String ToString(){
        // Each byte is written as a space, the prefix and two uppercase hex digits; Formatter
        // prints a negative Byte as its unsigned value, so -1 becomes FF.
        StringBuilder sb = new StringBuilder();
        for (byte b: bytes){
            sb.append(' ');
            sb.append(prefix);
            sb.append(String.format("%02X", b));
        }
        String s = sb.toString();
        // Drops the space written before the first byte. Two bytes 1 and 255 with prefix 0x give
        // "0x01 0xFF"; an empty list returns an empty string.
        if (s.length()> 0)
            return sb.toString().substring(1);
        else
            return s;
    }

    /**
     * Appends a byte to the array
     * @param Byte1  Range 0 - 255
     */
    @SimpleFunction(description = "Appends a byte to the array.")
    public void AddByte(int Byte1) {
        // Accepts only 0..255 and reports 17200 otherwise, leaving the list unchanged.
        if ((Byte1 > 255) || (Byte1 < 0)) {
            form.ErrorOccurred(this, "AddByte", 17200, "Value out of range.");
            return;
        }
        // Stores the value as its signed byte equivalent, e.g. 255 is stored as -1.
        if (Byte1 > 0x7f) Byte1 = Byte1 - 256;
        bytes.add((byte) Byte1);
    }

    /**
     * Appends a 16 bit word to the array
     * @param Word  Range 0 - 65535
     */
    @SimpleFunction(description = "Appends a word (16 Bit) to the array.")
    public void AddWord(int Word) {
        if ((Word > 0xFFFF) || (Word < 0)) {
            form.ErrorOccurred(this, "AddWord", 17200, "Value out of range.");
            return;
        }
        // Moves 32768..65535 into the negative int range before the bytes are extracted. For
        // example, 0xABCD becomes -21555: its low byte is 0xCD, and the arithmetic shift by 8
        // gives -85, stored as 0xAB.
        if (Word > 0x7fff) Word = Word - 0x10000;
        byte lsb = (byte)(Word & 0xff);
        byte msb = (byte) (Word >> 8);
        // With msbFirst, 0x1234 appends 0x12 then 0x34; otherwise it appends 0x34 then 0x12.
        if (msbFirst){
            bytes.add(msb);
            bytes.add(lsb);
        }else{
            bytes.add(lsb);
            bytes.add(msb);
        }
    }

    /**
     * Appends a 32 bit double word to the array
     * @param DWord  Range 0 - 4294967295
     */
    @SimpleFunction(description = "Appends a double word (32 Bit) to the array.")
    public void AddDWord(long DWord) {
        // The parameter is a long so the full unsigned 32-bit range fits; values above 0xFFFFFFFF
        // or below 0 are rejected with 17200.
        if ((DWord > 0xFFFFFFFFL) || (DWord < 0)) {
            form.ErrorOccurred(this, "AddDWord", 17200, "Value out of range.");
            return;
        }
        if (DWord > 0x7fffffff) DWord = DWord - 0x100000000L;
        // Each shift followed by the byte cast keeps bits 0-7, 8-15, 16-23 and 24-31 respectively,
        // e.g. 0x11223344 gives lsb 0x44, b2 0x33, b3 0x22 and msb 0x11.
        byte lsb = (byte)(DWord & 0xff);
        byte b2 = (byte)(DWord >> 8);
        byte b3 = (byte)(DWord >> 16);
        byte msb = (byte)(DWord >> 24);
        // For that example, msbFirst appends 0x11 0x22 0x33 0x44, and the other order appends 0x44
        // 0x33 0x22 0x11.
        if (msbFirst){
            bytes.add(msb);
            bytes.add(b3);
            bytes.add(b2);
            bytes.add(lsb);
        }else{
            bytes.add(lsb);
            bytes.add(b2);
            bytes.add(b3);
            bytes.add(msb);
        }
    }

    @SimpleFunction(description = "Appends a string to the array. US-ASCII codes (7 bit) of the characters are added.")
    public void AddASCIIString(String Text){
        // The encoder replaces characters outside US-ASCII with the charset's replacement byte
        // instead of failing.
        byte[] b = Text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < b.length; i++){
            bytes.add(b[i]);
        }
    }

    @SimpleFunction(description = "Appends a string to the array. UTF-8 codes of the characters are added.")
    public void AddUTF8String(String Text){
        // Characters outside ASCII take two to four bytes each, so the list can grow by more than
        // the text length; GetUTF8ByteSize returns that count in advance.
        byte[] b = Text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++){
            bytes.add(b[i]);
        }
    }

    @SimpleFunction(description = "Returns the number of bytes to store an UTF-8 coded string.")
    public int GetUTF8ByteSize(String Text){
        // Encodes the text only to measure it, e.g. "aé" gives 3; the list is not touched.
        // ReadUTF8StringUntil also uses it to advance the cursor.
        byte[] b = Text.getBytes(StandardCharsets.UTF_8);
        return b.length;
    }


    /**
     * Low level function without checking, converts the stored range -128..127 to 0..255
     * @param index The byte array index
     * @return 0..255
     */
    int getByte(int index){
        // Unboxes the stored byte to an int and adds 256 to negative values, e.g. -56 gives 200.
        // The index is not checked here, so callers validate it first.
        int result = bytes.get(index);
        if (result < 0) result = result + 256;
        return result;
    }

    /**
     *
     * @param Index array index, the first element is at 'Base'
     * @return Byte at index
     */
    @SimpleFunction(description = "Gets the byte at the given index in the array. The first array item is at index 'Base'.")
    public int GetByteAt(int Index) {
        // Converts from block numbering to a list position before the bounds check; with base 1,
        // an index of 1 reads element 0. Out-of-range indices report 17201 and return 0.
        Index = Index - base;
        if((Index < 0) || (Index >= bytes.size())){
            form.ErrorOccurred(this, "GetByteAt", 17201, "Index out of range.");
            return 0;
        }
        return  getByte(Index);
    }

    /**
     * Sets the Byte array index 'Index' to the given 'Byte1'
     * @param Index  ByteArray index
     * @param Byte1  Byte 0..255
     */
    @SimpleFunction(description = "Sets the byte at the given index in the array. The first array item is at index 'Base'.")
    public void SetByteAt(int Index, int Byte1) {
        // The value is checked before the index, so when both are bad only 17200 is reported.
        if ((Byte1 > 255) || (Byte1 < 0)) {
            form.ErrorOccurred(this, "SetByteAt", 17200, "Value out of range.");
            return;
        }
        Index = Index - base;
        if((Index < 0) || (Index >= bytes.size())){
            form.ErrorOccurred(this, "SetByteAt", 17201, "Index out of range.");
            return;
        }
        if (Byte1 > 0x7f) Byte1 = Byte1 - 256;
        bytes.set(Index, (byte) Byte1);
    }

    /**
     * Sets the Word at array index 'Index' to the given 'Word'
     * @param Index  ByteArray index
     * @param Word  int 0 ..65535
     */
    @SimpleFunction(description = "Sets the Word at the given index in the array. The first array item is at index 'Base'.")
    public void SetWordAt(int Index, int Word) {
        if ((Word > 0xFFFF) || (Word < 0)) {
            form.ErrorOccurred(this, "SetWordAt", 17200, "Value out of range.");
            return;
        }
        Index = Index - base;
        // A word needs two elements, so the last valid position is size-2. With 4 bytes and base
        // 1, Index 3 writes positions 2 and 3, while Index 4 reports 17201.
        if((Index < 0) || (Index >= bytes.size() - 1)){
            form.ErrorOccurred(this, "SetWordAt", 17201, "Index out of range.");
            return;
        }
        if (Word > 0x7fff) Word = Word - 0x10000;
        byte lsb = (byte)(Word & 0xff);
        byte msb = (byte) (Word >> 8);
        // Overwrites in place in the same order AddWord appends, so a word written here reads back
        // with ReadWord from that position.
        if (msbFirst){
            bytes.set(Index, msb);
            bytes.set(Index+1, lsb);
        }else{
            bytes.set(Index, lsb);
            bytes.set(Index+1, msb);
        }

    }

    /**
     * Sets the DWord at array index 'Index' to the given 'DWord'
     * @param Index  ByteArray index
     * @param DWord  long 0 ..4294967295
     */
    @SimpleFunction(description = "Sets the DWord at the given index in the array. The first array item is at index 'Base'.")
    public void SetDWordAt(int Index, long DWord) {
        if ((DWord > 0xFFFFFFFFL) || (DWord < 0)) {
            form.ErrorOccurred(this, "SetDWordAt", 17200, "Value out of range.");
            return;
        }
        Index = Index - base;
        // Needs four elements starting at Index, so positions up to size-4 are allowed; a list
        // shorter than 4 bytes rejects every index.
        if((Index < 0) || (Index >= bytes.size() - 3)){
            form.ErrorOccurred(this, "SetDWordAt", 17201, "Index out of range.");
            return;
        }
        if (DWord > 0x7fffffffL) DWord = DWord - 0x100000000L;
        byte lsb = (byte)(DWord & 0xff);
        byte b2 = (byte)(DWord >> 8);
        byte b3 = (byte)(DWord >> 16);
        byte msb = (byte)(DWord >> 24);
        if (msbFirst){
            bytes.set(Index, msb);
            bytes.set(Index+1, b3);
            bytes.set(Index+2, b2);
            bytes.set(Index+3, lsb);
        }else{
            bytes.set(Index, lsb);
            bytes.set(Index+1, b2);
            bytes.set(Index+2, b3);
            bytes.set(Index+3, msb);
        }
    }

    // Append ByteArray content to actual array content
    @SimpleFunction(description = "Appends the content of a ByteArray.")
    public void Append(Component Array){
        // A component that is not of this byte array type is reported with 17202, and nothing is
        // added.
        if (! (Array instanceof UrsAI2ByteArray)){
            form.ErrorOccurred(this, "Append", 17202, "Invalid Type.");
        }else{
            UrsAI2ByteArray MyArray = (UrsAI2ByteArray) Array;
            // toByteArray returns a new array, so appending an array to itself iterates over a
            // snapshot and doubles the contents.
            for (byte b: MyArray.toByteArray()) bytes.add(b);
        }
    }

    @SimpleFunction(description = "Converts a number to a hexadecimal string.")
    public String ToHex(long Value, int Digits){
        // Only 2, 4 or 8 digits and values 0..0xFFFFFFFF are accepted; anything else returns the
        // text "--" instead of raising an error.
        if ((Digits != 2) && (Digits != 4) && (Digits != 8) ) return "--";
        if  ((Value < 0) || (Value > 0xFFFFFFFFL)) return "--";

        // Each branch masks the value to the requested width, so higher bits are dropped. 0x1FF
        // with 2 digits gives the prefix followed by FF, and 255 with 8 digits gives the prefix
        // followed by 000000FF.
        if (Digits == 2) {
            byte b = (byte)(Value & 0xFF);
            return prefix + String.format("%02X", b);
        }
        else if (Digits == 4) {
            int s = (int)(Value & 0xFFFF);
            return prefix + String.format("%04X", s);
        }
        else if (Digits == 8) {
            long s = Value & 0xFFFFFFFFL;
            return prefix + String.format("%08X", s);
        }
        else{
            String format = "%0" + Digits + "X";
            return prefix + String.format(format, Value);
        }

    }

    // Read sequential

    @SimpleFunction(description = "Reads sequentially from the array.")
    public int ReadByte(){
        // Reports 17203 and returns 0 when no byte is left; in that case the cursor stays where it
        // is.
        if (readIndex >= bytes.size()){
            form.ErrorOccurred(this, "ReadByte", 17203, "Read beyond end of array.");
            return 0;
        }

        int result = getByte(readIndex);
        readIndex = readIndex + 1;
        return result;
    }

    @SimpleFunction(description = "Reads sequentially from the array.")
    public int ReadWord(){
        int result = 0;
        // Two bytes are required. With fewer left, the error is reported and the cursor moves to
        // the end, so Available becomes 0 and a remaining single byte is skipped.
        if (readIndex >= bytes.size()-1){
            form.ErrorOccurred(this, "ReadWord", 17203, "Read beyond end of array.");
            readIndex = bytes.size();
            return 0;
        }
        // Masking after the shift discards the sign extension of negative bytes. For example,
        // stored bytes -85 and -51 in msb-first order give 0xAB00 | 0xCD = 43981.
        if (msbFirst){
            result = bytes.get(readIndex++) << 8 & 0xFF00;
            result = result | (bytes.get(readIndex++) & 0xFF);
        }else{
            result = bytes.get(readIndex++) & 0xFF;
            result = result | (bytes.get(readIndex++) << 8 & 0xFF00);
        }
        if (result < 0) result = result +65536;
        return result;
    }

    @SimpleFunction(description = "Reads sequentially from the array.")
    public long ReadDWord(){
        long result = 0;
        // Needs four remaining bytes; otherwise it reports 17203, moves the cursor to the end and
        // returns 0.
        if (readIndex >= bytes.size()-3){
            form.ErrorOccurred(this, "ReadDWord", 17203, "Read beyond end of array.");
            readIndex = bytes.size();
            return 0;
        }
        // Bytes are widened to long before shifting, so the top byte lands in bits 24-31 without
        // making the result negative. For example, 0xFF 0x00 0x00 0x01 read msb-first yields
        // 4278190081.
        if (msbFirst){
            result = (long)bytes.get(readIndex++) << 24 & 0xFF000000L;
            result = result | ((long)bytes.get(readIndex++) << 16 & 0xFF0000L);
            result = result | ((long)bytes.get(readIndex++) << 8 & 0xFF00L);
            result = result | (bytes.get(readIndex++) & 0xFF);
        }else{
            result  = bytes.get(readIndex++) & 0xFF;
            result = result | ((long)bytes.get(readIndex++) << 8 & 0xFF00L);
            result = result | ((long)bytes.get(readIndex++) << 16 & 0xFF0000L);
            result = result | ((long)bytes.get(readIndex++) << 24 & 0xFF000000L);
        }
        if (result < 0) result = result +0x100000000L;
        return result;
    }

    @SimpleFunction(description = "Reads sequentially an UTF8 string from the current position to the end.")
    public String ReadUTF8String(){
        // Copies every byte from the cursor to the end and leaves the cursor at the end; if the
        // cursor is already at the end, the result is an empty string. Invalid UTF-8 sequences
        // decode to replacement characters.
        byte[] b =  new byte[bytes.size() - readIndex];
        int ind = 0;
        while (readIndex < bytes.size())
            b[ind++] = bytes.get(readIndex++);
        return new String(b, StandardCharsets.UTF_8);
    }

    @SimpleFunction(description = "Reads sequentially an UTF8 string from the current position until the delimitation character / string is found.")
    public String ReadUTF8StringUntil(String Delimiter){
        int temp = readIndex;
        // Turns the two-character text backslash-zero into a NUL character, so a zero byte can
        // serve as the delimiter.
        Delimiter = Delimiter.replace("\\0", "\0");
        byte[] b =  new byte[bytes.size() - readIndex];
        int ind = 0;
        // Decodes and consumes all remaining bytes first; the cursor is pulled back only when a
        // delimiter is found. With no match, the whole rest is returned and the cursor stays at
        // the end.
        while (readIndex < bytes.size())
            b[ind++] = bytes.get(readIndex++);
        String s = new String(b, StandardCharsets.UTF_8);
        int pos = s.indexOf(Delimiter);
        if (pos < 0) return s;
        s = s.substring(0, pos);
        // Re-encodes the found text and the delimiter to count their bytes, so multi-byte
        // characters move the cursor correctly: "é;" with delimiter ";" advances 3 bytes, just
        // past the delimiter. An empty delimiter matches at 0, returns an empty string and leaves
        // the cursor unchanged.
        readIndex = temp +  GetUTF8ByteSize(s) + GetUTF8ByteSize(Delimiter);
        return s;
    }

    @SimpleFunction(description = "Reads sequentially an US-ASCII (7 bits) string from the current position to the end.")
    public String ReadASCIIString(){
        // Bytes above 127 decode to one replacement character each, so the decoded text keeps one
        // character per byte.
        byte[] b =  new byte[bytes.size() - readIndex];
        int ind = 0;
        while (readIndex < bytes.size())
            b[ind++] = bytes.get(readIndex++);
        return new String(b, StandardCharsets.US_ASCII);
    }

    @SimpleFunction(description = "Reads sequentially an US-ASCII (7 bits) string from the current position until the delimitation character / string is found.")
    public String ReadASCIIStringUntil(String Delimiter){
        int temp = readIndex;
        Delimiter = Delimiter.replace("\\0", "\0");
        byte[] b =  new byte[bytes.size() - readIndex];
        int ind = 0;
        while (readIndex < bytes.size())
            b[ind++] = bytes.get(readIndex++);
        String s = new String(b, StandardCharsets.US_ASCII);
        int pos = s.indexOf(Delimiter);
        if (pos < 0) return s;
        s = s.substring(0, pos);
        // Because the decoded text has one character per byte, its length gives the byte offset;
        // "AB" followed by delimiter "," moves the cursor 3 bytes past its start.
        readIndex = temp +  s.length() + Delimiter.length();
        return s;
    }

    @SimpleFunction( description = "Removes the byte at the specified position.")
    public int RemoveByteAt(int Index) {
        int result;

        // Returns the removed value as 0..255, or reports 17201 and returns 0 for an invalid
        // index.
        Index = Index - base;
        if((Index < 0) || (Index >= bytes.size())){
            form.ErrorOccurred(this, "RemoveByteAt", 17201, "Index out of range.");
            return 0;
        }
        result = getByte(Index);
        bytes.remove(Index);
        // Removing a byte before the cursor shifts the cursor back, so it still points at the same
        // next byte. Removing the byte at the cursor leaves it in place, so the following byte is
        // read next.
        if (readIndex > Index) readIndex = readIndex - 1;

        return result;
    }

    @SimpleFunction( description = "Removes Count bytes beginning with the current position.")
    public void RemoveBytes(int Count){
        // Removes from the cursor onward, capping the end at the list size. For example, with 10
        // bytes, cursor 8 and Count 5, positions 8 and 9 are removed. The cursor is not moved, so
        // the next read returns the first byte after the removed run.
        int toIndex = readIndex + Count;
        // subList end index is exclusive
        if (toIndex > bytes.size()) toIndex = bytes.size();
        bytes.subList(readIndex, toIndex).clear();
    }

    @SimpleFunction( description = "Inserts the byte at the specified position.")
    public void InsertByteAt(int Index, int Byte1) {

        // After subtracting base, Index may equal the size, which inserts at the end of the list.
        Index = Index - base;
        if((Index < 0) || (Index > bytes.size())){
            form.ErrorOccurred(this, "InsertByteAt", 17201, "Index out of range.");
            return;
        }
        if ((Byte1 > 255) || (Byte1 < 0)) {
            form.ErrorOccurred(this, "InsertByteAt", 17200, "Value out of range.");
            return;
        }
        // The byte cast keeps the low eight bits, so 200 is stored as -56, the same result as the
        // explicit adjustment in AddByte.
        bytes.add(Index, (byte) Byte1);
        // Inserting at or before the cursor moves it forward, so the byte that was next is still
        // next and the new byte is not read.
        if(readIndex >= Index) readIndex=readIndex+1;
    }

    /**
     * Unboxes the list into a new array on each call; the CRC, Append and file writing all use
     * this copy.
     */
    public byte[] toByteArray(){
        byte[] data = new byte[bytes.size()];
        for (int i=0; i<bytes.size(); i++)
            data[i] = bytes.get(i);
        return data;
    }


    /**
     * Writes the content of the byte array to a file asynchronously.
     * @param FileName Name of the file to write.
     * @param Append Append if true.
     */
    @SimpleFunction(description = "Writes the content of the byte array to a file asynchronously.")
    public void WriteToFile(final String FileName, final boolean Append) {
        // Asynchronous variant: AfterFileWritten is raised after the bytes have been written.
        WriteToFile(FileName, Append, true);
    }

    /**
     * Writes the content of the byte array to a file synchronously.
     * @param FileName Name of the file to write.
     * @param Append Append if true.
     */
    @SimpleFunction(description = "Writes the content of the byte array to a file synchronously.")
    public void WriteToFileSync(final String FileName, final boolean Append){
        // No AfterFileWritten event is raised for this variant, since process posts it only when
        // async is true.
        WriteToFile(FileName, Append, false);
    }

    /*
     * Writes the content of the byte array to a file.
     *
     * @param FileName       name of file to write to
     * @param Append         if true, append to end of file; otherwise
     *                       overwrite existing contents if it exists
     * @param async          whether to write asynchronously
     */
    private void WriteToFile(final String FileName, final boolean Append,
                                      final boolean async) {

        // Names starting with // are reported with error 2106, and nothing is written.
        if (FileName.startsWith("//")) {
            // assets files cannot be written
            form.dispatchErrorOccurredEvent(this, "WriteToFile", 2106,
                    FileName);
            return;
        }
        // For absolute names, the platform check for writable external storage runs before the
        // write operation is created.
        if (FileName.startsWith("/")) {
            // check that external storage is writeable
            FileUtil.checkExternalStorageWriteable();
        }
        try{
            // An anonymous subclass adds file creation before the write, the write itself and an
            // error report; run() starts it with the current scope.
            new FileBinaryWriteOperation(form, this, "WriteToFile", FileName, scope, Append, async) {
                // Set in processFile so the event raised after an asynchronous write can report
                // the resolved absolute path.
                String filePath = "";
                @Override
                public void processFile(ScopedFile scopedFile) {
                    File file = scopedFile.resolve(form);
                    filePath = file.getAbsolutePath();
                    // if the file doesn't exist, try to create it.
                    if (!file.exists()) {
                        // Creates missing parent directories and the file, then marks it readable
                        // and writable for everyone. success stays false if createNewFile returns
                        // false or an IOException is logged.
                        boolean success = false;
                        try {
                            IOUtils.mkdirs(file);
                            success = file.createNewFile();
                            file.setReadable(true, false);
                            file.setWritable(true, false);
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Unable to create file " + file.getAbsolutePath());
                        }
                        // On failure, error 2103 is raised and super.processFile is skipped, so
                        // nothing is written.
                        if (!success) {
                            form.dispatchErrorOccurredEvent(UrsAI2ByteArray.this, method,
                                    2103, file.getAbsolutePath());
                            return;
                        }
                    }
                    super.processFile(scopedFile);
                }
                @Override
                public boolean process(OutputStream out) throws IOException {
                    // Writes the whole array as copied by toByteArray at this moment, then flushes
                    // the stream.
                    out.write(UrsAI2ByteArray.this.toByteArray());
                    out.flush();
                    if (async) {
                        // Posted through runOnUiThread so the block event handler runs on the UI
                        // thread.
                        form.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AfterFileWritten(FileName, filePath);
                            }
                        });
                    }
                    return true;
                }
                @Override
                public void onError(IOException e) {
                    // After the base class handling, error 2104 is raised with the file's absolute
                    // path.
                    super.onError(e);
                    form.dispatchErrorOccurredEvent(UrsAI2ByteArray.this, method,
                            2104, getFile().getAbsolutePath());
                }
            }.run();
        } catch (StopBlocksExecution e) {
            }
    }

    /**
     * Event indicating that the contents of the file were written.
     */
    @SimpleEvent(description = "Event indicating that the contents of the file have been written.")
    public void AfterFileWritten(String FileName, String FilePath) {
        // Raises the block event with the file name as given and the resolved absolute path.
        EventDispatcher.dispatchEvent(this, "AfterFileWritten", FileName, FilePath);
    }

    /*
     * Deletes a file in storage.
     *
     * A filename that begins with "/" refers to a specific file on the SD card.
     * For example, "/myFile.txt" refers to the file /sdcard/myFile.txt. Prefixing
     * the file name with "//" is an error because assets cannot be deleted.  If a
     * filename does not begin with a slash, the file in the application's
     * private storage is deleted.
     *
     * @param FileName name of file to delete.
     */
    @SimpleFunction(description = "Deletes a file from storage. "
            + "Prefix the filename with / to delete a specific file in the SD card, for instance /myFile.txt. will "
            + "delete the file /sdcard/myFile.txt. If the file does not begin with a /, then the file located in the "
            + "programs private storage will be deleted. Starting the file with // is an error because "
            + "assets files cannot be deleted.")
    public void DeleteFile(final String FileName) {

        // Asset names starting with // are reported with 2105 instead of being deleted.
        if (FileName.startsWith("//")) {
            // assets files cannot be deleted.
            form.dispatchErrorOccurredEvent(this, "Delete", 2105,
                    FileName);
            return;
        }
        try {
            new FileWriteOperation(form, this, "Delete", FileName, scope, false, true) {
                @Override
                public void processFile(ScopedFile scopedFile) {
                    File file = scopedFile.resolve(form);
                    // A file that does not exist is not treated as an error; a failed delete
                    // raises 2107.
                    if (file.exists()) {
                        boolean deleted = file.delete();
                        if (!deleted) {
                            form.dispatchErrorOccurredEvent(UrsAI2ByteArray.this, "Delete",
                                    2107, FileName);
                        }
                    }
                }
            }.run();
        } catch (StopBlocksExecution e) {
            // This is OK... There's nothing after the delete in the above code.
        }
    }

    /*
     * Reads the content of a file in storage asynchronously.
     *
     * A filename that begins with "/" refers to a specific file on the SD card.
     * For example, "/myFile.txt" will read the file /sdcard/myFile.txt. Prefixing
     * the file name with "//" refers to an application asset (e.g., an image
     * packaged with the application when created in App Inventor). If a filename
     * does not begin with a slash, it will be read from the application's
     * private storage (for packaged apps) and from /sdcard/AppInventor/data for
     * the Companion.
     *
     * @param FileName name of file to read from
     */
    @SimpleFunction(description = "Reads text from a file in storage asynchronously. "
            + "Prefix the filename with / to read from a specific file on the SD card. for instance /myFile.txt will "
            + "read the file /sdcard/myFile.txt. To read assets packaged with an application (also works for the "
            + "Companion) start the filename with // (two slashes). If a filename does not start with a slash, "
            + "it will be read from the applications private storage (for packaged apps) "
            + "and from /sdcard/AppInventor/data for the Companion.")
    public void ReadFromFile(final String FileName) {
        // Asynchronous read; AfterFileRead fires once the contents are in the array.
        ReadFromFile(FileName, true);
    }

    /**
     * Reads the content of a file in storage synchronously.
     */
    @SimpleFunction(description = "Reads text from a file in storage synchronously. "
            + "Prefix the filename with / to read from a specific file on the SD card. for instance /myFile.txt will "
            + "read the file /sdcard/myFile.txt. To read assets packaged with an application (also works for the "
            + "Companion) start the filename with // (two slashes). If a filename does not start with a slash, "
            + "it will be read from the applications private storage (for packaged apps) "
            + "and from /sdcard/AppInventor/data for the Companion.")
    public void ReadFromFileSync(final String FileName) {
        // No AfterFileRead event is raised for this variant, because process posts it only when
        // async is true.
        ReadFromFile(FileName, false);
    }

    /*
     * Reads the contents of a file into the byte array.
     * Accepts an absolute filename, or else a filename to be searched for
     * in the component's file scope
     *
     * @param FileName name of file to read from
     * @param async    whether to read asynchronously
     */
    private void ReadFromFile(final String FileName, boolean async) {
        // The contents are cleared before reading starts. During an asynchronous read, the array
        // stays empty until process runs. Reading restarts at the beginning.
        bytes.clear();
        readIndex = 0;
        try {
            new FileReadOperation(form, this, "ReadFromFile", FileName, scope, async) {
                @Override
                public boolean process(byte[] contents) {
                    // Appends the file contents to the array that was cleared before the operation
                    // started; an empty file leaves it empty.
                    for (int i=0; i < contents.length; i++) UrsAI2ByteArray.this.bytes.add(contents[i]);
                    if (async) {
                        form.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AfterFileRead();
                            }
                        });
                    }
                    return true;
                }

                @Override
                public void onError(IOException e) {
                    // A missing file raises 2101 and any other I/O failure raises 2102; both are
                    // logged with the exception.
                    if (e instanceof FileNotFoundException){
                        Log.e(LOG_TAG, "FileNotFoundException", e);
                        form.dispatchErrorOccurredEvent(UrsAI2ByteArray.this, "ReadFromFile",
                                2101, FileName);
                    } else {
                        Log.e(LOG_TAG, "IOException", e);
                        form.dispatchErrorOccurredEvent(UrsAI2ByteArray.this, "ReadFromFile",
                                2102, FileName);
                    }
                }
            }.run();
        } catch (StopBlocksExecution e) {
            // StopBlocksExecution is only logged, so the block that called the read continues.
            Log.d(LOG_TAG, e.toString());
        }
    }

    /**
     * Event indicating that the contents of the file were read.
     */
    @SimpleEvent(description = "Event indicating that the contents from the "
            + "file have been read.")
    public void AfterFileRead() {
        EventDispatcher.dispatchEvent(this, "AfterFileRead");
    }

    /**
     * Sets the default scope for the file access of this component.
     *
     * @param scope file scope enum value
     */
    @DesignerProperty(
            editorType =  "file_scope",
            defaultValue = "App"
    )
    @SimpleProperty(category = PropertyCategory.BEHAVIOR,
            userVisible = false,
            description = "Specifies the default scope for files accessed using the File component.")
    public void DefaulFiletScope(FileScope scope){
        // Designer-only counterpart of Scope. Both write the same field, which file operations
        // started afterwards use.
        this.scope = scope;
    }

    @SimpleProperty
    public void Scope(FileScope scope){
        this.scope = scope;
    }

    @SimpleProperty()
    public FileScope Scope(){
        return this.scope;
    }

}
