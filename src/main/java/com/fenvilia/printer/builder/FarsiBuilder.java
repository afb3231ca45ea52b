/*
 * Turns a Java string into one byte per character and then reorders those bytes for right-to-left
 * output. UnicodeToIran maps each char in place: chars below 123 keep their ASCII value, and each
 * listed Farsi letter, digit or mark gets a fixed negative byte. For several letters that byte
 * depends on whether the letter ends a word and on what IsIsolated says about the char before it.
 * The array then goes to reverseforUnicodeToIran, which keeps runs of ASCII digits and Latin
 * letters reading left to right and mirrors everything else. Every method is static, and nothing
 * is kept between calls.
 */
package com.fenvilia.printer.builder;

public class FarsiBuilder {
    /**
     * Result has exactly S.length() bytes, and Result[i] belongs to Input[i] until the final
     * reordering. An empty string gives an empty array. A null S throws NullPointerException at
     * toCharArray.
     */
    public static byte[] UnicodeToIran(String S) {
        char[] Input = S.toCharArray();
        // Java zero-fills new byte arrays, so a char that matches no case below keeps 0 in the
        // output. Examples are '{' (code 123) or any Farsi char that is not listed.
        byte[] Result = new byte[S.length()];

        for(int i = 0; i < S.length(); ++i) {
            // Control chars, digits, Latin letters and punctuation up to 'z' are copied as their
            // ASCII value. The reorder pass relies on those values to find text that must stay
            // left to right.
            if (Input[i] < 123) {
                Result[i] = (byte)Input[i];
            } else {
                switch(Input[i]) {
                    case 'ء':
                        Result[i] = -113;
                        break;
                    case 'آ':
                        Result[i] = -115;
                        break;
                    case 'ئ':
                        Result[i] = -114;
                        break;
                    case 'ا':
                        // An alef at the start, or after a char for which IsIsolated is true, gets
                        // -112. After a joining letter it gets -111. Example: in "با" the previous
                        // char ب is in IsIsolated's list, so the alef gets -111.
                        if (i == 0) {
                            Result[i] = -112;
                        } else if (IsIsolated(Input[i - 1])) {
                            Result[i] = -112;
                        } else {
                            Result[i] = -111;
                        }
                        break;
                    case 'ب':
                        // Two-byte rule, repeated for every letter written in this pattern: at the
                        // end of the string, or before a space or '\n', the first byte is used;
                        // otherwise the second. Only space and '\n' end a word, so a following
                        // comma, digit or Latin letter still picks the second byte. Example: in
                        // "بت" the ب gets -109 and the final ت gets -106.
                        if (i + 1 == S.length()) {
                            Result[i] = -110;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -110;
                        } else {
                            Result[i] = -109;
                        }
                        break;
                    case 'پ':
                        if (i + 1 == S.length()) {
                            Result[i] = -108;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -108;
                        } else {
                            Result[i] = -107;
                        }
                        break;
                    case 'ت':
                        if (i + 1 == S.length()) {
                            Result[i] = -106;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -106;
                        } else {
                            Result[i] = -105;
                        }
                        break;
                    case 'ث':
                        if (i + 1 == S.length()) {
                            Result[i] = -104;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -104;
                        } else {
                            Result[i] = -103;
                        }
                        break;
                    case 'ج':
                        if (i + 1 == S.length()) {
                            Result[i] = -102;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -102;
                        } else {
                            Result[i] = -101;
                        }
                        break;
                    case 'چ':
                        if (i + 1 == S.length()) {
                            Result[i] = -100;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -100;
                        } else {
                            Result[i] = -99;
                        }
                        break;
                    case 'ح':
                        if (i + 1 == S.length()) {
                            Result[i] = -98;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -98;
                        } else {
                            Result[i] = -97;
                        }
                        break;
                    case 'خ':
                        if (i + 1 == S.length()) {
                            Result[i] = -96;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -96;
                        } else {
                            Result[i] = -95;
                        }
                        break;
                    // د, ذ, ر, ز, ژ, و, ط, ظ, ء, آ and ئ each get a single byte whatever their
                    // neighbours are.
                    case 'د':
                        Result[i] = -94;
                        break;
                    case 'ذ':
                        Result[i] = -93;
                        break;
                    case 'ر':
                        Result[i] = -92;
                        break;
                    case 'ز':
                        Result[i] = -91;
                        break;
                    case 'ژ':
                        Result[i] = -90;
                        break;
                    case 'س':
                        if (i + 1 == S.length()) {
                            Result[i] = -89;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -89;
                        } else {
                            Result[i] = -88;
                        }
                        break;
                    case 'ش':
                        if (i + 1 == S.length()) {
                            Result[i] = -87;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -87;
                        } else {
                            Result[i] = -86;
                        }
                        break;
                    case 'ص':
                        if (i + 1 == S.length()) {
                            Result[i] = -85;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -85;
                        } else {
                            Result[i] = -84;
                        }
                        break;
                    case 'ض':
                        if (i + 1 == S.length()) {
                            Result[i] = -83;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -83;
                        } else {
                            Result[i] = -82;
                        }
                        break;
                    case 'ط':
                        Result[i] = -81;
                        break;
                    case 'ظ':
                        Result[i] = -32;
                        break;
                    case 'ع':
                        // Four-way rule: at a word end, the letter gets -31 when the previous char
                        // does not join (or when it is first), else -30. Inside a word it gets -28
                        // or -29 by the same test. Example: "سع" gives -30 for ع, because س is in
                        // IsIsolated's list.
                        if (i + 1 == S.length() && (i == 0 || IsIsolated(Input[i - 1]))) {
                            Result[i] = -31;
                        } else if (i + 1 == S.length() && (i == 0 || !IsIsolated(Input[i - 1]))) {
                            Result[i] = -30;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            if (i == 0 || IsIsolated(Input[i - 1])) {
                                Result[i] = -31;
                            } else {
                                Result[i] = -30;
                            }
                        } else if (i == 0 || IsIsolated(Input[i - 1])) {
                            Result[i] = -28;
                        } else {
                            Result[i] = -29;
                        }
                        break;
                    case 'غ':
                        // Same four-way rule as ع above, using -27 and -26 at a word end and -24
                        // and -25 inside a word.
                        if (i + 1 == S.length() && (i == 0 || IsIsolated(Input[i - 1]))) {
                            Result[i] = -27;
                        } else if (i + 1 == S.length() && (i == 0 || !IsIsolated(Input[i - 1]))) {
                            Result[i] = -26;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            if (i == 0 || IsIsolated(Input[i - 1])) {
                                Result[i] = -27;
                            } else {
                                Result[i] = -26;
                            }
                        } else if (i == 0 || IsIsolated(Input[i - 1])) {
                            Result[i] = -24;
                        } else {
                            Result[i] = -25;
                        }
                        break;
                    case 'ف':
                        if (i + 1 == S.length()) {
                            Result[i] = -23;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -23;
                        } else {
                            Result[i] = -22;
                        }
                        break;
                    case 'ق':
                        if (i + 1 == S.length()) {
                            Result[i] = -21;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -21;
                        } else {
                            Result[i] = -20;
                        }
                        break;
                    case 'ک':
                        if (i + 1 == S.length()) {
                            Result[i] = -19;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -19;
                        } else {
                            Result[i] = -18;
                        }
                        break;
                    case 'گ':
                        if (i + 1 == S.length()) {
                            Result[i] = -17;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -17;
                        } else {
                            Result[i] = -16;
                        }
                        break;
                    case 'ل':
                        if (i + 1 == S.length()) {
                            Result[i] = -15;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -15;
                        } else {
                            // Unlike its neighbours in this table, the word-inner byte here skips
                            // one value and uses -13 rather than -14.
                            Result[i] = -13;
                        }
                        break;
                    case 'م':
                        if (i + 1 == S.length()) {
                            Result[i] = -12;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -12;
                        } else {
                            Result[i] = -11;
                        }
                        break;
                    case 'ن':
                        if (i + 1 == S.length()) {
                            Result[i] = -10;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            Result[i] = -10;
                        } else {
                            Result[i] = -9;
                        }
                        break;
                    case 'و':
                        Result[i] = -8;
                        break;
                    case 'ه':
                        // Heh at the end of the string or before a space or '\n' gets -7
                        // whatever comes before it.
                        if (i + 1 == S.length()) {
                            Result[i] = -7;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            if (i == 0 || IsIsolated(Input[i - 1])) {
                                Result[i] = -7;
                            } else {
                                Result[i] = -7;
                            }
                        } else if (i == 0 || IsIsolated(Input[i - 1])) {
                            // Inside a word, heh uses the previous char: -5 after a non-joining
                            // char or at the start, -6 after a joining letter.
                            Result[i] = -5;
                        } else {
                            Result[i] = -6;
                        }
                        break;
                    case 'ی':
                        // Same four-way pattern: -4 or -3 at a word end, depending on the previous
                        // char. Inside a word both branches give -2.
                        if (i + 1 == S.length() && (i == 0 || IsIsolated(Input[i - 1]))) {
                            Result[i] = -4;
                        } else if (i + 1 == S.length() && (i == 0 || !IsIsolated(Input[i - 1]))) {
                            Result[i] = -3;
                        } else if (i + 1 != S.length() && (Input[i + 1] == ' ' || Input[i + 1] == '\n')) {
                            if (i == 0 || IsIsolated(Input[i - 1])) {
                                Result[i] = -4;
                            } else {
                                Result[i] = -3;
                            }
                        } else if (i == 0 || IsIsolated(Input[i - 1])) {
                            Result[i] = -2;
                        } else {
                            Result[i] = -2;
                        }
                        break;
                    // The Arabic comma, question mark and tatweel map to fixed bytes in the
                    // -118..-116 range.
                    case '،':
                        Result[i] = -118;
                        break;
                    // The position of default in the middle of the switch has no effect: Java
                    // tries every case label first, so the cases below it still match.
                    default:
                        break;
                    case '؟':
                        Result[i] = -116;
                        break;
                    case 'ـ':
                        Result[i] = -117;
                        break;
                    // The ten extended Arabic-Indic digits map to consecutive bytes from -128 to
                    // -119. Because these bytes are negative, the reorder pass does not treat them
                    // as digits, so they are mirrored along with the Farsi letters.
                    case '۰':
                        Result[i] = -128;
                        break;
                    case '۱':
                        Result[i] = -127;
                        break;
                    case '۲':
                        Result[i] = -126;
                        break;
                    case '۳':
                        Result[i] = -125;
                        break;
                    case '۴':
                        Result[i] = -124;
                        break;
                    case '۵':
                        Result[i] = -123;
                        break;
                    case '۶':
                        Result[i] = -122;
                        break;
                    case '۷':
                        Result[i] = -121;
                        break;
                    case '۸':
                        Result[i] = -120;
                        break;
                    case '۹':
                        Result[i] = -119;
                        break;
                }
            }
        }

        // The reordering runs on the array built above; no copy is made first.
        return reverseforUnicodeToIran(Result);
    }

    /**
     * Runs of ASCII digits and Latin letters, plus the spaces and punctuation joined to them, are
     * reversed in place inside B1, then the whole array is reversed into a new one. The caller's
     * array is therefore left modified, and the return value is a different array. Mapped Farsi
     * bytes are negative as signed Java bytes, so none of the range checks below ever match them.
     */
    public static byte[] reverseforUnicodeToIran(byte[] B1) {
        // The first pass only counts the bytes that must keep left-to-right order, so that
        // posNoReverseData can be sized exactly.
        int cntNoReverseData = 0;

        int i;
        for(i = 0; i < B1.length; ++i) {
            // Bytes 48–57, 65–90 and 97–122 are ASCII '0'–'9', 'A'–'Z' and 'a'–'z'. The listed
            // single values are the ASCII punctuation , - . : / ( ) @.
            if (B1[i] >= 48 && B1[i] <= 57 || B1[i] >= 65 && B1[i] <= 90 || B1[i] >= 97 && B1[i] <= 122 || B1[i] == 44 || B1[i] == 45 || B1[i] == 46 || B1[i] == 58 || B1[i] == 47 || B1[i] == 40 || B1[i] == 41 || B1[i] == 64) {
                if (B1[i] == 44 || B1[i] == 45 || B1[i] == 46 || B1[i] == 58 || B1[i] == 47 || B1[i] == 40 || B1[i] == 41 || B1[i] == 64) {
                    // Punctuation is kept only away from both ends and only when a neighbour is a
                    // digit or Latin letter, or the next byte is '+'. Example: the '.' in "a.b" is
                    // kept, but a trailing '.' is not.
                    if (i != 0 && i != B1.length - 1 && (B1[i - 1] >= 48 && B1[i - 1] <= 57 || B1[i + 1] >= 48 && B1[i + 1] <= 57 || B1[i - 1] >= 65 && B1[i - 1] <= 90 || B1[i + 1] >= 65 && B1[i + 1] <= 90 || B1[i - 1] >= 97 && B1[i - 1] <= 122 || B1[i + 1] >= 97 && B1[i + 1] <= 122 || B1[i + 1] == 43)) {
                        ++cntNoReverseData;
                    }
                } else {
                    // Digits and Latin letters are always kept, even at the first or last index.
                    ++cntNoReverseData;
                }
            } else if (B1[i] == 32) {
                // A space is kept only when it is not at either end and touches a digit or Latin
                // letter. This lets "AB CD" stay one run, while a space between two Farsi words is
                // mirrored with them.
                if (i != 0 && i != B1.length - 1 && (B1[i - 1] >= 48 && B1[i - 1] <= 57 || B1[i + 1] >= 48 && B1[i + 1] <= 57 || B1[i - 1] >= 65 && B1[i - 1] <= 90 || B1[i + 1] >= 65 && B1[i + 1] <= 90 || B1[i - 1] >= 97 && B1[i - 1] <= 122 || B1[i + 1] >= 97 && B1[i + 1] <= 122)) {
                    ++cntNoReverseData;
                }
            } else if (B1[i] == 43 && i != 0 && i != B1.length - 1 && B1[i + 1] >= 48 && B1[i + 1] <= 57) {
                ++cntNoReverseData;
            }
        }

        // With nothing to keep, the code goes straight to the full reversal, so pure Farsi input
        // is simply mirrored.
        if (cntNoReverseData != 0) {
            int[] posNoReverseData = new int[cntNoReverseData];
            int k = 0;

            // This pass must test exactly the same conditions as the counting pass. Otherwise k
            // would run past posNoReverseData and throw, or leave unset zero entries. The
            // positions are recorded in ascending order.
            for(i = 0; i < B1.length; ++i) {
                if (B1[i] >= 48 && B1[i] <= 57 || B1[i] >= 65 && B1[i] <= 90 || B1[i] >= 97 && B1[i] <= 122 || B1[i] == 44 || B1[i] == 45 || B1[i] == 46 || B1[i] == 58 || B1[i] == 47 || B1[i] == 40 || B1[i] == 41 || B1[i] == 64) {
                    if (B1[i] == 44 || B1[i] == 45 || B1[i] == 46 || B1[i] == 58 || B1[i] == 47 || B1[i] == 40 || B1[i] == 41 || B1[i] == 64) {
                        if (i != 0 && i != B1.length - 1 && (B1[i - 1] >= 48 && B1[i - 1] <= 57 || B1[i + 1] >= 48 && B1[i + 1] <= 57 || B1[i - 1] >= 65 && B1[i - 1] <= 90 || B1 [i + 1] >= 65 && B1[i + 1] <= 90 || B1[i - 1] >= 97 && B1[i - 1] <= 122 || B1[i + 1] >= 97 && B1[i + 1] <= 122 || B1[i + 1] == 43)) {
                            posNoReverseData[k] = i;
                            ++k;
                        }
                    } else {
                        posNoReverseData[k] = i;
                        ++k;
                    }
                } else if (B1[i] == 32) {
                    if (i != 0 && i != B1.length - 1 && (B1[i - 1] >= 48 && B1[i - 1] <= 57 || B1[i + 1] >= 48 && B1[i + 1] <= 57 || B1[i - 1] >= 65 && B1[i - 1] <= 90 || B1[i + 1] >= 65 && B1[i + 1] <= 90 || B1[i - 1] >= 97 && B1[i - 1] <= 122 || B1[i + 1] >= 97 && B1[i + 1] <= 122)) {
                        posNoReverseData[k] = i;
                        ++k;
                    }
                } else if (B1[i] == 43 && i != 0 && i != B1.length - 1 && B1[i + 1] >= 48 && B1[i + 1] <= 57) {
                    posNoReverseData[k] = i;
                    ++k;
                }
            }

            // Pre-reverse each contiguous run of Latin/digit data so it reads left-to-right after the final reversal
            int posStart = posNoReverseData[0];
            // p always equals i. Both branches that continue the loop increment it, and the branch
            // that leaves it alone only runs on the final iteration.
            int p = 0;

            int posEnd;
            int j;
            // Consecutive indices form one run, and a gap ends it. Example: positions
            // [2,3,4,5,8,9] give runs 2..5 and 8..9, and each run is reversed on its own.
            for(i = 0; i < cntNoReverseData; ++i) {
                int pos;
                byte[] orgTemp;
                byte[] reverseTemp;
                // The last marked position always closes the current run, which also covers a
                // single-element posNoReverseData.
                if (p == posNoReverseData.length - 1) {
                    posEnd = posNoReverseData[i];
                    orgTemp = new byte[posEnd - posStart + 1];
                    reverseTemp = new byte[posEnd - posStart + 1];
                    pos = 0;

                    for(j = posStart; j < posEnd + 1; ++j) {
                        orgTemp[pos] = B1[j];
                        ++pos;
                    }

                    // The index 1 + (posEnd - posStart) - 1 - j simplifies to length - 1 - j,
                    // which is a plain mirror of orgTemp.
                    for(j = 0; j < posEnd - posStart + 1; ++j) {
                        reverseTemp[j] = orgTemp[1 + (posEnd - posStart) - 1 - j];
                    }

                    pos = 0;

                    for(j = posStart; j < posEnd + 1; ++j) {
                        B1[j] = reverseTemp[pos];
                        ++pos;
                    }
                } else if (posNoReverseData[p + 1] - posNoReverseData[p] > 1) {
                    posEnd = posNoReverseData[i];
                    orgTemp = new byte[posEnd - posStart + 1];
                    reverseTemp = new byte[posEnd - posStart + 1];
                    pos = 0;

                    for(j = posStart; j < posEnd + 1; ++j) {
                        orgTemp[pos] = B1[j];
                        ++pos;
                    }

                    for(j = 0; j < posEnd - posStart + 1; ++j) {
                        reverseTemp[j] = orgTemp[1 + (posEnd - posStart) - 1 - j];
                    }

                    pos = 0;

                    for(j = posStart; j < posEnd + 1; ++j) {
                        B1[j] = reverseTemp[pos];
                        ++pos;
                    }

                    posStart = posNoReverseData[i + 1];
                    ++p;
                } else {
                    // An adjacent next position only extends the current run; posStart stays where
                    // it is.
                    ++p;
                }
            }
        }

        // Trace for [F1, F2, ' ', 'A', 'B', 'C']: positions 2..5 are marked, so the run reversal
        // gives [F1, F2, 'C', 'B', 'A', ' ']. This full reversal then yields [' ', 'A', 'B', 'C',
        // F2, F1]. The Latin text reads forward again, while the Farsi bytes end up mirrored.
        byte[] Temp = new byte[B1.length];

        for(i = 0; i < B1.length; ++i) {
            Temp[i] = B1[B1.length - 1 - i];
        }

        return Temp;
    }

    /**
     * Returns false only for the letters listed here, which the mapping treats as joining to the
     * next letter. It returns true for everything else, including space, digits, Latin letters and
     * Farsi letters such as ا, د, ر, و and آ. Callers read true as "the previous char does not
     * join", which selects the start-of-word bytes.
     */
    private static boolean IsIsolated(char CH) {
        boolean Result = false;
        switch(CH) {
            case 'ئ':
            case 'ب':
            case 'پ':
            case 'ت':
            case 'ث':
            case 'ج':
            case 'ح':
            case 'خ':
            case 'س':
            case 'ش':
            case 'ص':
            case 'ض':
            case 'ط':
            case 'ظ':
            case 'ع':
            case 'غ':
            case 'ف':
            case 'ق':
            case 'ک':
            case 'گ':
            case 'ل':
            case 'م':
            case 'ن':
            case 'ه':
            case 'چ':
            case 'ی':
                Result = false;
                break;
            default:
                Result = true;
        }

        return Result;
    }
}
