/*
 * Wraps a mutable string and provides byte-level search, tag-content extraction, validation,
 * formatting and number conversion helpers. Search and extraction positions are offsets into the
 * bytes from getBytes() in the platform default charset, not char indexes. Most instance searches
 * come in pairs: the plain method calls makeCache to snapshot those bytes and then delegates to
 * the matching Cache method, which reads only the snapshot. Mutating methods replace m_string
 * without touching the snapshot, so call makeCache again before using a Cache method after a
 * change. Static overloads run the same searches and extraction over a caller-supplied byte array
 * and length.
 */
package com.fenbedor.Objects;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * @summary 문자열과 관련된 함수 제공
 * @details byte 단위로 문자열을 다룬다
 */
public class HString {

    /**
     * The wrapped text; every mutator replaces it with a new String rather than editing in place.
     */
    private String m_string;

    /**
     * Byte snapshot of m_string taken by makeCache; the Cache methods read it and it goes stale
     * after any mutation.
     */
    private byte[] m_arrStringCache = null;
    /**
     * Byte count of the snapshot. Constructors set it to 0, so a Cache method called before
     * makeCache sees an empty stream and returns an empty result, -1 or null without touching the
     * null array.
     */
    private int m_nStringByteLengthCache;

    public HString() {
        m_string = new String();
        m_nStringByteLengthCache = 0;
    }

    /**
     * Copies another HString's text; a null argument yields an empty string.
     */
    public HString(HString str) {
        if (str != null) {
            m_string = new String(str.ToString());
        } else {
            m_string = new String();
        }
        m_nStringByteLengthCache = 0;
    }

    public HString(String str) {
        if (str != null) {
            m_string = new String(str);
        } else {
            m_string = new String();
        }
        m_nStringByteLengthCache = 0;
    }

    /**
     * Decodes the bytes with the platform default charset, the same charset the byte searches use.
     */
    public HString(byte[] str) {
        if (str.length > 0) {
            m_string = new String(str);
        } else {
            m_string = new String();
        }
        m_nStringByteLengthCache = 0;
    }

    /**
     * Decodes with the named charset instead of the default; the byte searches still re-encode
     * with the default charset.
     */
    public HString(byte[] str,String charsetName) {
        try {
            m_string = new String(str,charsetName);
            m_nStringByteLengthCache = 0;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public HString(char[] str) {
        if (str.length > 0) {
            m_string = new String(str);
        } else {
            m_string = new String();
        }
        m_nStringByteLengthCache = 0;
    }

    /**
     * Returns the wrapped String itself; ToString returns the same object.
     */
    public String String() {
        return m_string;
    }

    public final String ToString() {
        return m_string;
    }

    public char charAt(int index) {
        return m_string.charAt(index);
    }

    public int indexOf(int codePoint) {
        return m_string.indexOf(codePoint);
    }

    /**
     * Encodes with the default charset on every call, so each call returns a new array; Tochar
     * does the same.
     */
    public byte[] GetBuffer() {
        return m_string.getBytes();
    }

    public final byte[] Tochar() {
        return m_string.getBytes();
    }

    public int length() {
        return m_string.length();
    }

    /**
     * Counts encoded bytes, which can exceed length() for non-ASCII text; under UTF-8, for
     * example, a Hangul syllable is 1 char but 3 bytes.
     */
    public int byteLength() {
        return m_string.getBytes().length;
    }

    /**
     * Must run before any Cache method so the snapshot and its length match the current m_string.
     */
    public void makeCache(){
        m_arrStringCache = m_string.getBytes();
        m_nStringByteLengthCache = m_arrStringCache.length;
    }

    /**
     * Splits on the delimiter's text, which String.split treats as a regular expression.
     */
    public String[] ParsingString(HString str) {
        return ParsingString(str.String());
    }

    /**
     * Returns null rather than an empty array when the wrapped string is empty; otherwise
     * String.split drops trailing empty pieces.
     */
    public String[] ParsingString(String str) {
        if (m_string.length() < 1) {
            return null;
        }
        return m_string.split(str);
    }

    /**
     * Refreshes the snapshot and returns the text between the first <tag> and the following
     * </tag>, searching the whole string.
     */
    public HString ParsingXml(HString tagName) {
        makeCache();
        return ParsingXmlCache(tagName.ToString(),0,-1);
    }

    public HString ParsingXml(String tagName) {
        makeCache();
        return ParsingXmlCache(tagName,0,-1);
    }

    public HString ParsingXml(HString tagName,int startPos) {
        makeCache();
        return ParsingXmlCache(tagName.ToString(),startPos,-1);
    }

    public HString ParsingXml(String tagName,int startPos) {
        makeCache();
        return ParsingXmlCache(tagName,startPos,-1);
    }

    public HString ParsingXml(HString tagName,int startPos,int endPos) {
        makeCache();
        return ParsingXmlCache(tagName.ToString(),startPos,endPos);
    }

    public HString ParsingXml(String tagName,int startPos,int endPos) {
        makeCache();
        return ParsingXmlCache(tagName,startPos,endPos);
    }

    /**
     * Same as ParsingXml but skips makeCache, leaving the snapshot refresh to the Find calls
     * inside the three-argument version.
     */
    public HString ParsingXmlCache(HString tagName) {
        return ParsingXmlCache(tagName.ToString(),0,-1);
    }

    public HString ParsingXmlCache(String tagName) {
        return ParsingXmlCache(tagName,0,-1);
    }

    public HString ParsingXmlCache(HString tagName,int startPos) {
        return ParsingXmlCache(tagName.ToString(),startPos,-1);
    }

    public HString ParsingXmlCache(String tagName,int startPos) {
        return ParsingXmlCache(tagName,startPos,-1);
    }

    public HString ParsingXmlCache(HString tagName,int startPos,int endPos) {
        return ParsingXmlCache(tagName.ToString(),startPos,endPos);
    }

    /**
     * Returns the bytes strictly between an opening tag and its closing tag. Example: for
     * "<a>hi</a>" and tag "a", the open tag ends at 3 and the close tag starts at 5, so the result
     * is "hi". A missing tag, an empty element like "<a></a>" and a close tag starting past endPos
     * all give an empty HString.
     */
    public HString ParsingXmlCache(String tagName,int startPos,int endPos) {

        final String startTag;
        final String endTag;
        int openTagStartPos, closeTagEndPos;
        // Read from the snapshot as it stands on entry; the Find calls below go through the
        // instance Find, which rebuilds the snapshot from m_string.
        int streamLength = m_nStringByteLengthCache;
        int i = 0;

        // An empty tag name would build "<>" and "</>", so it is rejected up front, as is an empty
        // snapshot.
        if (tagName.length() < 1 || streamLength < 1) {
            return new HString("");
        }

        if (startPos >= streamLength) {
            return new HString("");
        }

        if (startPos < 0) {
            startPos = 0;
        }

        // Both too-large and negative endPos clamp to the last byte index, so -1 means search to
        // the end.
        if (endPos >= streamLength) {
            endPos = streamLength - 1;
        }

        if (endPos < 0) {
            endPos = streamLength - 1;
        }

        // Only exact tags with no attributes or whitespace are matched, for example "<item>" and
        // never "<item id=1>".
        startTag = String.format("<%s>", tagName);
        endTag = String.format("</%s>", tagName);

        // Passing true makes Find return the offset just past "<tag>", which is where the content
        // begins.
        openTagStartPos = Find(startTag, startPos,true);
        // Searched without the end-position flag, so despite its name this holds the start of
        // "</tag>", which is where the content ends. If the open tag was not found, the -1 start
        // makes this Find return -1 as well.
        closeTagEndPos = Find(endTag, openTagStartPos);

        // When the open tag is found its end offset is at least startPos plus the tag length, so
        // the first test only fails on -1. The second test rejects both a missing close tag and
        // empty content, where the two offsets are equal.
        if (openTagStartPos > startPos && closeTagEndPos > openTagStartPos && closeTagEndPos <= endPos) {
            // Content length in bytes, the end offset minus the start offset; for "<a>hi</a>" that
            // is 5 - 3 = 2.
            int nLength = closeTagEndPos - openTagStartPos;
            byte[] tmp = new byte[nLength];

            for (i = 0; i < nLength; i++) {
                tmp[i] = m_arrStringCache[i + openTagStartPos];
            }
            // Rebuilds text from the copied bytes with the default charset, so the slice decodes
            // the same way the whole string would.
            return new HString(tmp);
        } else {
            return new HString("");
        }
    }

    public static HString ParsingXml(String arrayStream, String tagName) {
        return ParsingXml(arrayStream.getBytes(), arrayStream.getBytes().length, tagName, 0, -1);
    }

    public static HString ParsingXml(String arrayStream, String tagName,int startPos) {
        return ParsingXml(arrayStream.getBytes(), arrayStream.getBytes().length, tagName, startPos, -1);
    }

    public static HString ParsingXml(byte[] arrayStream, int streamLength, HString tagName) {
        return ParsingXml(arrayStream, streamLength, tagName.ToString(), 0, -1);
    }

    public static HString ParsingXml(byte[] arrayStream, int streamLength, String tagName) {
        return ParsingXml(arrayStream, streamLength, tagName, 0, -1);
    }

    public static HString ParsingXml(byte[] arrayStream, int streamLength, HString tagName,int startPos) {
        return ParsingXml(arrayStream, streamLength, tagName.ToString(), startPos, -1);
    }

    public static HString ParsingXml(byte[] arrayStream, int streamLength, String tagName,int startPos) {
        return ParsingXml(arrayStream, streamLength, tagName, startPos, -1);
    }

    public static HString ParsingXml(byte[] arrayStream, int streamLength, HString tagName,int startPos,int endPos) {
        return ParsingXml(arrayStream, streamLength, tagName.ToString(), startPos,endPos);
    }

    /**
     * Static twin of ParsingXmlCache that works on a caller's byte array; only the first
     * streamLength bytes are searched.
     */
    public static HString ParsingXml(byte[] arrayStream, int streamLength, String tagName,int startPos,int endPos) {

        final String startTag;
        final String endTag;
        int openTagStartPos, closeTagEndPos;
        int i = 0;

        // A zero or negative length means use the whole array, and the static Find applies the
        // same rule.
        if (streamLength <= 0) {
            streamLength = arrayStream.length;
        }

        if (tagName.length() < 1 || streamLength < 1) {
            return new HString("");
        }

        if (startPos >= streamLength) {
            return new HString("");
        }

        if (startPos < 0) {
            startPos = 0;
        }

        if (endPos >= streamLength) {
            endPos = streamLength - 1;
        }

        if (endPos < 0) {
            endPos = streamLength - 1;
        }

        startTag = String.format("<%s>", tagName);
        endTag = String.format("</%s>", tagName);

        openTagStartPos = Find(arrayStream, streamLength, startTag, startPos,true);
        closeTagEndPos = Find(arrayStream, streamLength, endTag, openTagStartPos);

        // Same acceptance rule as the instance version: the open tag must be found, the content
        // must be non-empty, and the close tag must start at or before endPos.
        if (openTagStartPos > startPos && closeTagEndPos > openTagStartPos && closeTagEndPos <= endPos) {
            int nLength = closeTagEndPos - openTagStartPos;
            byte[] tmp = new byte[nLength];

            for (i = 0; i < nLength; i++) {
                tmp[i] = arrayStream[i + openTagStartPos];
            }
            return new HString(tmp);
        } else {
            return new HString("");
        }
    }

    public static HList<HString> ParsingXmlAllNodes(byte[]arrayStream, int streamLength,String tagName) {
        return ParsingXmlAllNodes(arrayStream,streamLength,tagName,0,-1);
    }

    public static HList<HString> ParsingXmlAllNodes(byte[]arrayStream,int streamLength,String tagName,int startPos) {
        return ParsingXmlAllNodes(arrayStream,streamLength,tagName,startPos,-1);
    }

    /**
     * Collects the content of successive sibling elements. Example: "<a>1</a><a>2</a>" yields "1"
     * then "2". After the first match the scan resumes at 4 + 4 = 8, just past "</a>", and the
     * second match resumes at 16, where no further "<a>" exists. Unlike the static ParsingXml, a
     * streamLength below 1 returns an empty list rather than falling back to the array length.
     */
    public static HList<HString> ParsingXmlAllNodes(byte[]arrayStream,int streamLength,String tagName,int startPos,int endPos) {
        final String startTag;
        final String endTag;
        int openTagStartPos, closeTagEndPos;
        int nPrevEndPos;
        int i = 0;
        HList<HString> objList = new HList<HString>();

        // Both early exits return a fresh empty list, never null.
        if (tagName.length() < 1 || streamLength < 1) {
            return objList;
        }

        if (startPos >= streamLength) {
            return new HList<HString>();
        }

        if (startPos < 0) {
            startPos = 0;
        }

        if (endPos >= streamLength) {
            endPos = streamLength - 1;
        }

        if (endPos < 0) {
            endPos = streamLength - 1;
        }

        startTag = String.format("<%s>", tagName);
        endTag = String.format("</%s>", tagName);

        // Scan cursor that advances past each consumed closing tag, so the elements are taken in
        // order without overlap.
        nPrevEndPos = startPos;
        while (true) {
            openTagStartPos = Find(arrayStream, streamLength, startTag, nPrevEndPos,true);
            if (openTagStartPos < 0) {
                break;
            }

            closeTagEndPos = Find(arrayStream, streamLength, endTag, openTagStartPos);

            // The first element that fails this test ends the whole scan, so an empty element such
            // as "<a></a>" stops collection even when later non-empty elements exist.
            if (openTagStartPos > startPos && closeTagEndPos > openTagStartPos && closeTagEndPos <= endPos) {
                int nLength = closeTagEndPos - openTagStartPos;
                byte[] tmp = new byte[nLength];

                for (i = 0; i < nLength; i++) {
                    tmp[i] = arrayStream[i + openTagStartPos];
                }

                objList.push_back(new HString(tmp));
                // Moves past the full closing tag, counted in bytes so that multi-byte tag names
                // step correctly.
                nPrevEndPos = closeTagEndPos + endTag.getBytes().length;
            } else {
                break;
            }
        }

        return objList;
    }

    public HList<HString> ParsingXmlAllNodes(String tagName) {
        makeCache();
        return ParsingXmlAllNodesCache(tagName,0,-1);
    }

    public HList<HString> ParsingXmlAllNodes(String tagName,int startPos) {
        makeCache();
        return ParsingXmlAllNodesCache(tagName,startPos,-1);
    }

    public HList<HString> ParsingXmlAllNodes(String tagName,int startPos,int endPos) {
        makeCache();
        return ParsingXmlAllNodesCache(tagName,startPos,endPos);
    }

    public HList<HString> ParsingXmlAllNodesCache(String tagName) {
        return ParsingXmlAllNodesCache(tagName,0,-1);
    }

    public HList<HString> ParsingXmlAllNodesCache(String tagName,int startPos) {
        return ParsingXmlAllNodesCache(tagName,startPos,-1);
    }

    /**
     * Cache-based twin of the static ParsingXmlAllNodes with identical stopping rules; its Find
     * calls rebuild the snapshot, and the byte copy reads that rebuilt array.
     */
    public HList<HString> ParsingXmlAllNodesCache(String tagName,int startPos,int endPos) {
        int streamLength = m_nStringByteLengthCache;

        final String startTag;
        final String endTag;
        int openTagStartPos, closeTagEndPos;
        int nPrevEndPos;
        int i = 0;
        HList<HString> objList = new HList<HString>();

        if (tagName.length() < 1 || streamLength < 1) {
            return objList;
        }

        if (startPos >= streamLength) {
            return new HList<HString>();
        }

        if (startPos < 0) {
            startPos = 0;
        }

        if (endPos >= streamLength) {
            endPos = streamLength - 1;
        }

        if (endPos < 0) {
            endPos = streamLength - 1;
        }

        startTag = String.format("<%s>", tagName);
        endTag = String.format("</%s>", tagName);

        nPrevEndPos = startPos;
        while (true) {
            // Instance Find with true returns the offset just after "<tag>", and it calls
            // makeCache each time around the loop.
            openTagStartPos = Find(startTag, nPrevEndPos,true);
            if (openTagStartPos < 0) {
                break;
            }

            closeTagEndPos = Find(endTag, openTagStartPos);

            if (openTagStartPos > startPos && closeTagEndPos > openTagStartPos && closeTagEndPos <= endPos) {
                int nLength = closeTagEndPos - openTagStartPos;
                byte[] tmp = new byte[nLength];

                for (i = 0; i < nLength; i++) {
                    tmp[i] = m_arrStringCache[i + openTagStartPos];
                }
                objList.push_back(new HString(tmp));
                nPrevEndPos = closeTagEndPos + endTag.getBytes().length;
            } else {
                break;
            }
        }

        return objList;
    }

    /**
     * Refreshes the snapshot and returns the byte offset of the first match from the start, or -1.
     */
    public int Find(String str) {
        makeCache();
        return FindCache(str,0,false);
    }

    public int Find(String str,int startPos) {
        makeCache();
        return FindCache(str,startPos,false);
    }

    public int Find(String str,int startPos,boolean returnEndPos) {
        makeCache();
        return FindCache(str,startPos,returnEndPos);
    }

    public int FindCache(String str) {
        return FindCache(str,0,false);
    }

    public int FindCache(String str,int startPos) {
        return FindCache(str,startPos,false);
    }

    /**
     * Naive forward byte search over the snapshot. Example: for snapshot "abcabc" and "ca" from 0,
     * the match is at 2, or 4 with returnEndPos. A startPos past streamLength - strLength leaves
     * the loop unrun and returns -1.
     */
    public int FindCache(String str,int startPos,boolean returnEndPos) {
        int i, j;
        boolean flag;
        int nFoundPos = -1;
        int streamLength = m_nStringByteLengthCache;
        // The needle is measured in encoded bytes, so multi-byte characters are matched byte for
        // byte.
        int strLength = str.getBytes().length;

        if (streamLength < 1 || strLength < 1) {
            return -1;
        }

        // A negative start is rejected rather than clamped; the tag parsers rely on this so that a
        // failed open-tag search also fails the close-tag search.
        if (startPos < 0) {
            return -1;
        }

        // The upper bound stops early enough that i + j never passes the last byte of the
        // snapshot.
        for (i = startPos; i < (streamLength - strLength + 1); i++) {
            if (m_arrStringCache[i] == str.getBytes()[0]) {
                flag = true;
                // The first-byte test above filters candidates; this loop then compares every byte
                // without breaking on a mismatch.
                for (j = 0; j < strLength; j++) {
                    if (m_arrStringCache[i + j] != str.getBytes()[j]) {
                        flag = false;
                    }
                }

                if (flag == true) {
                    nFoundPos = i;
                    break;
                }
            }
        }

        // The returned end position is exclusive, the offset of the first byte after the match.
        if (returnEndPos == true && nFoundPos >= 0) {
            nFoundPos += strLength;
        }
        return nFoundPos;
    }

    public static int Find(byte[] arrayStream, int streamLength, String str) {
        return Find(arrayStream, streamLength, str, 0,false);
    }

    public static int Find(byte[] arrayStream, int streamLength, String str,int startPos) {
        return Find(arrayStream, streamLength, str, startPos,false);
    }

    /**
     * returnEndPos가 true이면 찾은 문자열 바로 뒤의 위치를 돌려준다
     */
    public static int Find(byte[] arrayStream, int streamLength, String str,int startPos,boolean returnEndPos) {
        int i, j;
        boolean flag;
        int nFoundPos = -1;
        // Zero or negative means search the whole array; otherwise bytes beyond streamLength are
        // ignored.
        if (streamLength <= 0) {
            streamLength = arrayStream.length;
        }

        int strLength = str.getBytes().length;

        if (streamLength < 1 || strLength < 1) {
            return -1;
        }

        if (startPos < 0) {
            return -1;
        }

        // Same bounded naive scan as FindCache, applied to the caller's array.
        for (i = startPos; i < (streamLength - strLength + 1); i++) {
            if (arrayStream[i] == str.getBytes()[0]) {
                flag = true;
                for (j = 0; j < strLength; j++) {
                    if (arrayStream[i + j] != str.getBytes()[j]) {
                        flag = false;
                    }
                }

                if (flag == true) {
                    nFoundPos = i;
                    break;
                }
            }
        }

        if (returnEndPos == true && nFoundPos >= 0) {
            nFoundPos += strLength;
        }
        return nFoundPos;
    }

    public int[] FindPosAll(String str) {
        makeCache();
        return FindPosAllCache(str,0,false);
    }

    public int[] FindPosAll(String str,int startPos) {
        makeCache();
        return FindPosAllCache(str,startPos,false);
    }

    public int[] FindPosAll(String str,int startPos,boolean returnEndPos) {
        makeCache();
        return FindPosAllCache(str,startPos,returnEndPos);
    }

    public int[] FindPosAllCache(String str) {
        return FindPosAllCache(str,0,false);
    }

    public int[] FindPosAllCache(String str,int startPos) {
        return FindPosAllCache(str,startPos,false);
    }

    /**
     * Returns every non-overlapping match offset, or null when there is no match or the input is
     * empty or has a negative start. Example: "aaaa" with "aa" gives [0, 2], or [2, 4] with
     * returnEndPos.
     */
    public int[] FindPosAllCache(String str,int startPos,boolean returnEndPos) {
        int i, j, k = 0;
        boolean flag;

        int streamLength = m_nStringByteLengthCache;
        int strLength = str.getBytes().length;

        if (streamLength < 1 || strLength < 1) {
            return null;
        }

        if (startPos < 0) {
            return null;
        }


        // Collects the offsets first because the match count is unknown until the scan ends; k
        // tracks the same count as the list size.
        ArrayList<Integer> tmp = new ArrayList<Integer>();
        for (i = startPos; i < (streamLength - strLength + 1); i++) {
            if (m_arrStringCache[i] == str.getBytes()[0]) {
                flag = true;
                for (j = 0; j < strLength; j++) {
                    if (m_arrStringCache[i + j] != str.getBytes()[j]) {
                        flag = false;
                    }
                }

                if (flag == true) {
                    k++;

                    tmp.add(returnEndPos ? i + strLength : i);

                    // Together with the loop's i++ this resumes just past the match, which is what
                    // keeps the matches from overlapping.
                    i += strLength - 1;
                }
            }
        }

        // No matches gives null rather than an empty array, so callers must check for null.
        if (k == 0) {
            return null;
        }

        int[] pos = new int[k];
        for (i = 0; i < k; i++) {
            pos[i] = tmp.get(i).intValue();
        }
        return pos;
    }

    /**
     * Both arguments follow replaceAll rules: strOld is a regular expression, and '$' or '\' in
     * strNew are treated specially.
     */
    public void Replace(String strOld, String strNew) {
        m_string = m_string.replaceAll(strOld, strNew);
    }

    public int ReverseFind(String str) {
        makeCache();
        return ReverseFindCache(str);
    }

    /**
     * Scans backward and returns the start offset of the last match. When the needle is longer
     * than the snapshot the loop starts below zero and never runs, so the result is -1.
     */
    public int ReverseFindCache(String str) {
        int i, j;
        boolean flag;
        int streamLength = m_nStringByteLengthCache;
        if (streamLength < 1) {
            return -1;
        }

        int strLength = str.getBytes().length;
        if (strLength < 1) {
            return -1;
        }

        // Starting at streamLength - strLength keeps the last candidate fully inside the snapshot.
        for (i = streamLength - strLength; i >= 0; i--) {
            if (m_arrStringCache[i] == str.getBytes()[0]) {
                flag = true;
                for (j = 0; j < strLength; j++) {
                    if (m_arrStringCache[i + j] != str.getBytes()[j]) {
                        flag = false;
                    }
                }

                if (flag == true) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * A compareTo result of zero means the two strings hold identical character sequences, so this
     * is a case-sensitive equality test.
     */
    public boolean IsEqual(String str) {
        if (m_string.compareTo(str) == 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean IsEqual(HString argString) {
        if (m_string.compareTo(argString.String()) == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Strips every space, CR and LF byte; tabs and other whitespace remain. Returns false only
     * when the string is already empty.
     */
    public boolean ToNonBlankString() {
        int i, j;
        int streamLength = m_string.getBytes().length;
        if (streamLength <= 0) {
            return false;
        }

        byte[] tmp = (new String(m_string)).getBytes();
        m_string = new String();

        j = 0;

        // The first pass counts the kept bytes so the output array can be sized exactly before the
        // second pass copies them.
        for (i = 0; i < streamLength; i++) {
            if (tmp[i] != ' ' && tmp[i] != '\r' && tmp[i] != '\n') {
                j++;
            }
        }

        byte[] newTmp = new byte[j];
        j = 0;
        for (i = 0; i < streamLength; i++) {
            if (tmp[i] != ' ' && tmp[i] != '\r' && tmp[i] != '\n') {
                newTmp[j] = tmp[i];
                j++;
            }
        }
        m_string = new String(newTmp);
        return true;
    }

    public boolean IsNumberString() {
        return IsNumberString(false);
    }

    /**
     * Accepts digits with an optional leading sign, commas at any later position, and at most one
     * '.' when withSpot is true. For example, "-1,234" passes, "1.5" passes only with withSpot,
     * "1.2.3" fails, and a lone "+" passes.
     */
    public boolean IsNumberString(boolean withSpot) {
        int i;
        boolean bAllowSpot;
        int nSpotCount = 0;
        int streamLength = m_string.getBytes().length;

        if (streamLength <= 0) {
            return false;
        }

        bAllowSpot = withSpot;

        byte[] tmp = m_string.getBytes();
        for (i = 0; i < streamLength; i++) {
            // Any non-digit reaches the checks below; a '.' or ',' in the first position is
            // rejected by the sign-only rule.
            if (tmp[i] < '0' || tmp[i] > '9') {
                if (i == 0) {
                    // 첫 글자에는 부호만 허용
                    if (tmp[i] != '-' && tmp[i] != '+') {
                        return false;
                    }
                } else if (bAllowSpot == true && tmp[i] == '.') {
                    nSpotCount++;
                    if (nSpotCount > 1) {
                        return false;
                    }
                } else if (tmp[i] == ',') {
                    // 자릿수 구분 쉼표는 허용
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean ToMoneyTypeString() {
        return ToMoneyTypeString(3, ',');
    }

    public boolean ToMoneyTypeString(int digit) {
        return ToMoneyTypeString(digit, ',');
    }

    /**
     * Regroups an integer string with insertChar every digit places from the right, after removing
     * existing commas. Example: "1234567" with 3 gives "1,234,567", "12,34" gives "1,234", and
     * "-1234" gives "-1,234". A digit of zero throws ArithmeticException from the modulo below.
     */
    public boolean ToMoneyTypeString(int digit, char insertChar) {
        int streamLength;
        int i, j;
        // Validation runs without decimals allowed, so a string containing '.' fails here and is
        // reset to "0" with a false result.
        if (IsNumberString() == false) {
            m_string = "0";
            return false;
        }

        // Removing the old separators first lets already-grouped input be regrouped from scratch.
        DeleteChar(',');

        streamLength = m_string.getBytes().length;
        byte[] tmp = (new String(m_string)).getBytes();
        m_string = new String();

        // j counts the digits still to be written at and to the right of the current one; a comma
        // goes in before any digit where that count is a multiple of digit.
        j = streamLength;

        for (i = 0; i < streamLength; i++) {
            if (tmp[i] == '.') {
                j = i;
                break;
            }
        }

        // A leading '+' is dropped from the output and a leading '-' is kept; either one lowers j
        // so that the sign is not counted as a digit.
        int nSignLength = 0;
        for (i = 0; i < streamLength; i++) {
            if (i == 0 && tmp[0] == '+') {
                nSignLength++;
                j--;
                continue;
            } else if (i == 0 && tmp[0] == '-') { //顯示負號
                m_string += String.format("%c", tmp[i]);
                nSignLength++;
                j--;    //因為加入負號會使長度增加1
                continue;
            }

            // The i > nSignLength test stops a separator from being placed before the first digit.
            // In "-123", j is 3 at i = 1, but no comma is written.
            if ((j % digit) == 0 && i > nSignLength) {
                m_string += String.format("%c", insertChar);
            }

            m_string += String.format("%c", tmp[i]);
            j--;
        }
        return true;
    }

    /**
     * Keeps only digits and '*', '#' and '+', dropping everything else. For example, "(02)
     * 123-45#6" becomes "0212345#6". Returns false only for an empty string.
     */
    public boolean ToOnlyPhoneNumberString() {
        int i;
        int streamLength = m_string.getBytes().length;
        if (streamLength <= 0) {
            return false;
        }

        byte[] tmp = (new String(m_string)).getBytes();
        m_string = new String();

        for (i = 0; i < streamLength; i++) {
            if (tmp[i] >= '0' && tmp[i] <= '9') {
                m_string += String.format("%c", tmp[i]);
            } else if (tmp[i] == '*' || tmp[i] == '#' || tmp[i] == '+') {
                m_string += String.format("%c", tmp[i]);
            }
        }
        return true;
    }

    public boolean IsEmailString() {
        int i, j;
        int streamLength = m_string.getBytes().length;
        boolean flag;
        if (streamLength < 5) {
            return false;
        }

        byte[] tmp = m_string.getBytes();
        flag = false;
        for (i = 0; i < streamLength; i++) {
            if (tmp[i] == '@') {
                flag = true;
                break;
            }
        }

        if (flag == false) {
            return false;
        } else {
            flag = false;
            // Starting at i, the '@' position, makes sure only a dot after the '@' counts.
            for (j = i; j < streamLength; j++) {
                if (tmp[j] == '.') {
                    flag = true;
                    break;
                }
            }
            // j + 1 >= streamLength means the dot is the final byte, so nothing follows it.
            if (flag == false || (j + 1) >= streamLength) {
                return false;
            }
        }
        return true;
    }

    /**
     * Literal character replacement of every occurrence; unlike Replace, no regular expression is
     * involved.
     */
    public void ConvertChar(char oldChar, char newChar) {
        m_string = m_string.replace(oldChar, newChar);
    }

    /**
     * Removes every byte equal to delChar, comparing each byte of the default-charset encoding
     * against the char's value.
     */
    public void DeleteChar(char delChar) {
        int i;
        int streamLength = m_string.getBytes().length;
        if (streamLength <= 0) {
            return;
        }

        // Output is built in a full-size buffer, and only the first k kept bytes are decoded.
        byte[] tmp = (new String(m_string)).getBytes();
        byte[] newTmp = new byte[streamLength];
        int k = 0;
        for (i = 0; i < streamLength; i++) {
            if (tmp[i] != delChar) {
                newTmp[k] = tmp[i];
                k++;
            }
        }
        m_string = new String(newTmp, 0, k);
    }

    /**
     * Treats regexStr as a set of bytes rather than a pattern: any input byte equal to any byte of
     * it is removed. Example: with "-() ", the string "(02) 1-2" becomes "021 2" minus the space,
     * that is "0212".
     */
    public void DeleteChars(String regexStr) {
        int i, j, k;
        boolean flag;

        int streamLength = m_string.getBytes().length;
        if (streamLength <= 0) {
            return;
        }

        byte[] tmp = m_string.getBytes();
        byte[] regexTmp = regexStr.getBytes();

        byte[] newTmp = new byte[streamLength + 1];

        k = 0;
        int strLength = regexStr.getBytes().length;
        // For each input byte, the inner loop tests membership in the removal set and stops at the
        // first hit.
        for (i = 0; i < streamLength; i++) {
            flag = false;
            for (j = 0; j < strLength; j++) {
                if (tmp[i] == regexTmp[j]) {
                    flag = true;
                    break;
                }
            }

            if (flag != true) {
                newTmp[k] = tmp[i];
                k++;
            }
        }
        m_string = new String(newTmp, 0, k);
    }

    /**
     * Removes the bytes from startPos through endPos, both inclusive. Example: "abcdef" with (1,
     * 3) becomes "aef". The range must satisfy 0 <= startPos <= endPos < byteLength, or the sizing
     * below does not match the bytes copied and an array exception results.
     */
    public void DeleteStringByPos(int startPos, int endPos) {
        int i, j;
        int streamLength = m_string.getBytes().length;
        if (streamLength <= 0) {
            return;
        }

        byte[] tmp = m_string.getBytes();
        // The inclusive range spans endPos - startPos + 1 bytes, and the output is sized to hold
        // exactly the remainder.
        byte[] newTmp = new byte[streamLength - ((endPos - startPos) + 1)];
        j = 0;
        for (i = 0; i < streamLength; i++) {
            if (i < startPos || i > endPos) {
                newTmp[j] = tmp[i];
                j++;
            }
        }

        m_string = new String(newTmp);
    }

    /**
     * Formatting with %s turns a null argument into the text "null" instead of storing null.
     */
    public void SetString(String nStr) {
        m_string = String.format("%s", nStr);
    }

    public void SetNumber(int nNum) {
        m_string = Integer.toString(nNum);
    }

    public void SetNumber(long nNum) {
        m_string = Long.toString(nNum);
    }

    public void SetNumber(float nNum) {
        m_string = Float.toString(nNum);
    }

    public void SetNumber(double nNum) {
        m_string = Double.toString(nNum);
    }

    /**
     * Reverses by char; StringBuilder.reverse keeps surrogate pairs in order. An empty string
     * returns early unchanged.
     */
    public void ToReverse() {
        int i;
        int streamLength = m_string.getBytes().length;
        if (streamLength <= 0) {
            return;
        }

        m_string = new StringBuilder(m_string).reverse().toString();
    }

    public void ToUpperString() {
        m_string = m_string.toUpperCase();
    }

    public void ToLowerString() {
        m_string = m_string.toLowerCase();
    }

    /**
     * Returns 0 for an empty or unparseable string instead of throwing; a grouped value such as
     * "1,234" from ToMoneyTypeString therefore yields 0. The sibling ToAtol, ToAtod and ToAtof
     * follow the same rule.
     */
    public int ToAtoi() {
        int nRet = 0;
        try {
            if (m_string != null && m_string.length() > 0) {
                nRet = Integer.parseInt(m_string);
            }
        } catch (Exception e) {

        }
        return nRet;
    }

    public long ToAtol() {
        long nRet = 0;
        try {
            if (m_string != null && m_string.length() > 0) {
                nRet = Long.parseLong(m_string);
            }
        } catch (Exception e) {

        }
        return nRet;
    }

    public double ToAtod() {
        double nRet = 0;
        try {
            if (m_string != null && m_string.length() > 0) {
                nRet = Double.parseDouble(m_string);
            }
        } catch (Exception e) {

        }
        return nRet;
    }

    public float ToAtof() {
        float nRet = 0;
        try {
            if (m_string != null && m_string.length() > 0) {
                nRet = Float.parseFloat(m_string);
            }
        } catch (Exception e) {

        }

        return nRet;
    }

    /**
     * Repeatedly deletes the first '<' through the next '>' inclusive. For example, "a<b>c</b>"
     * becomes "ac". The loop stops when no '<' remains or a '<' has no later '>'.
     */
    public void RemoveTag() {
        int startPos, endPos;
        while (true) {
            startPos = Find("<");
            // Searching from startPos finds the '>' that closes this '<'; a -1 startPos makes this
            // Find return -1, which ends the loop.
            endPos = Find(">", startPos);
            if (startPos < 0 || endPos < 0) {
                break;
            }
            // Each pass shortens m_string, and the next Find calls makeCache, so the offsets
            // always refer to the current text.
            DeleteStringByPos(startPos, endPos);
        }
    }

    /**
     * Replaces ' with "[sq]" and " with "[dq]" in place and returns the result; the backslashes in
     * the replacement make the brackets literal.
     */
    public String ToQueryString() {
        m_string = m_string.replaceAll("'", "\\[sq\\]");
        m_string = m_string.replaceAll("\"", "\\[dq\\]");
        return m_string;
    }

    /**
     * Reverses ToQueryString; any "[sq]" or "[dq]" that was in the text beforehand also becomes a
     * quote.
     */
    public String RestoreFromQueryString() {
        m_string = m_string.replaceAll("\\[sq\\]", "'");
        m_string = m_string.replaceAll("\\[dq\\]", "\"");
        return m_string;
    }

    /**
     * Static form of the same escaping, applied to a new String, so no HString is changed.
     */
    public static String ToQueryString(String str) {
        String retString = new String(str);
        retString = retString.replaceAll("'", "\\[sq\\]");
        retString = retString.replaceAll("\"", "\\[dq\\]");
        return retString;
    }

    public static String RestoreFromQueryString(String str) {
        String retString = new String(str);
        retString = retString.replaceAll("\\[sq\\]", "'");
        retString = retString.replaceAll("\\[dq\\]", "\"");
        return retString;
    }

    /**
     * Static form of ToAtoi with the same fallback to 0 for null, empty or unparseable input.
     */
    public static int ToAtoi(String str) {
        int nRet = 0;
        try {
            if (str != null && str.length() > 0) {
                nRet = Integer.parseInt(str);
            }
        } catch (Exception e) {

        }
        return nRet;
    }

    public static String ToItoA(int num) {
        return Integer.toString(num);
    }

    public static long ToAtol(String str) {
        long nRet = 0;
        try {
            if (str != null && str.length() > 0) {
                nRet = Long.parseLong(str);
            }
        } catch (Exception e) {

        }
        return nRet;
    }

    public static String ToLtoA(long num) {
        return Long.toString(num);
    }

    public static double ToAtod(String str) {
        double nRet = 0;
        try {
            if (str != null && str.length() > 0) {
                nRet = Double.parseDouble(str);
            }
        } catch (Exception e) {

        }
        return nRet;
    }

    public static String ToDtoA(double num) {
        return Double.toString(num);
    }

    public static float ToAtof(String str) {
        float nRet = 0;
        try {
            if (str != null && str.length() > 0) {
                nRet = Float.parseFloat(str);
            }
        } catch (Exception e) {

        }

        return nRet;
    }

    public static String ToFtoA(float num) {
        return Float.toString(num);
    }
}
