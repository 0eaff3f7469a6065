/*
 * Removes terminal escape sequences from byte chunks and returns the remaining text. filterEscapes
 * copies runs of plain bytes to the output, and at each ESC byte it switches to collecting the
 * following bytes into buffer, where matchEscape decides byte by byte whether the sequence has
 * ended. buffer, inEscape and inQuotes persist between calls, so a sequence cut off at the end of
 * one chunk is finished in the next, which means chunks must be passed in stream order.
 */
package WelraBex;

class EscapeSequenceFilter {
    /**
     * Holds the bytes of the current sequence after the ESC, which is never stored; it always
     * holds at least the latest byte when matchEscape runs.
     */
    private ByteAccumulator buffer;
    private boolean inEscape;
    /**
     * Index in the current chunk where the next run of plain text begins; it has meaning only
     * within one filterEscapes call.
     */
    private int escapeStart;
    /**
     * Set while inside a double-quoted part of a sequence, where no byte can end it.
     */
    private boolean inQuotes;

    // "]0;" and "]2;" prefixes; such sequences end with BEL (0x07).
    private static final byte[] iconAndTitlePrefix = { 0x5D, 0x30, 0x3B };
    private static final byte[] titlePrefix = { 0x5D, 0x32, 0x3B };

    public EscapeSequenceFilter() {
        buffer = new ByteAccumulator();
        inEscape = false;
        escapeStart = 0;
        inQuotes = false;
    }

    public byte[] filterEscapes(byte[] input) {
        ByteAccumulator out = new ByteAccumulator();
        // Reset on every call; when a sequence carried over from the previous chunk ends, this
        // moves past its final byte.
        escapeStart = 0;

        for (int index = 0; index < input.length; index++) {
            if (inEscape) {
                buffer.append(input[index]);
                if (matchEscape(input[index])) {
                    // The final byte is dropped with the rest of the sequence, and text resumes
                    // after it.
                    escapeStart = index + 1;
                    resetEscape(false);
                }
                continue;
            }

            // For the chunk a b ESC [ 2 J c d, "ab" is copied here, then '[' and '2' are buffered
            // without ending the sequence, 'J' matches "[2J" so escapeStart becomes 6, and the
            // final copy adds "cd", giving "abcd".
            if (input[index] == 0x1B) {
                out.appendRange(input, escapeStart, index);
                resetEscape(true);
            }
        }

        // If the chunk ends inside a sequence, the bytes after the last ESC are held back, and a
        // chunk holding only the middle of a sequence yields an empty array.
        if (!inEscape) {
            out.appendRange(input, escapeStart, input.length);
        }

        return out.toByteArray();
    }

    /**
     * Returns true when current is the final byte of the sequence in buffer. Bytes not listed
     * below never end a sequence, and a listed final byte ends it even when the text before it
     * matches no known form; only '7' and '8' also require an exact match.
     */
    private boolean matchEscape(byte current) {
        String escapeName = "";
        // The toggle happens before the check below, so the closing quote clears the flag and,
        // since it is not a final byte, simply stays in the sequence.
        if (current == 0x22) { // quote
            inQuotes = !inQuotes;
        }

        if (inQuotes) {
            return false;
        }

        // Checked before the final-letter cases so that letters in the title text, such as an 'm',
        // cannot end these sequences early.
        if (buffer.startsWith(iconAndTitlePrefix) || buffer.startsWith(titlePrefix)) {
            return current == 0x07;
        } else if (current == 0x63) { // 'c'
            if (matchesLiteral("c")) {
                escapeName = "Reset Device";
            } else if (matchesLiteral("[c")) {
                escapeName = "Query Device Code";
            } else if (hasNumericParams()) {
                escapeName = "Report Device Code";
            }
        } else if (current == 0x6E) { // 'n'
            // These are separate ifs rather than else-if, but the literals differ, so at most one
            // name is chosen.
            if (matchesLiteral("[5n")) {
                escapeName = "Query Device Status";
            }
            if (matchesLiteral("[0n")) {
                escapeName = "Report Device OK";
            }
            if (matchesLiteral("[3n")) {
                escapeName = "Report Device Failure";
            }
            if (matchesLiteral("[6n")) {
                escapeName = "Query Cursor Position";
            }
        } else if (current == 0x52) { // 'R'
            if (hasNumericParams()) {
                escapeName = "Report Cursor Position";
            }
        } else if (current == 0x68) { // 'h'
            if (matchesLiteral("[7h")) {
                escapeName = "Enable Line Wrap";
            } else if (matchesLiteral("[?12h")) {
                escapeName = "Text Cursor Enable Blinking";
            } else if (matchesLiteral("[?25h")) {
                escapeName = "Text Cursor Enable Mode Show";
            }
        } else if (current == 0x6C) { // 'l'
            if (matchesLiteral("[7l")) {
                escapeName = "Disable Line Wrap";
            } else if (matchesLiteral("[?12l")) {
                escapeName = "Text Cursor Disable Blinking";
            } else if (matchesLiteral("[?25l")) {
                escapeName = "Text Cursor Enable Mode Hide";
            }
        } else if (current == 0x28) { // '('
            if (matchesLiteral("(")) {
                escapeName = "Font Set G0";
            }
        } else if (current == 0x29) { // ')'
            if (matchesLiteral(")")) {
                escapeName = "Font Set G1";
            }
        } else if (current == 0x48) { // 'H'
            if (matchesLiteral("H")) {
                escapeName = "Set Tab";
            } else if (hasNumericParams()) {
                escapeName = "Cursor Home";
            }
        } else if (current == 0x41) { // 'A'
            if (hasNumericParams()) {
                escapeName = "Cursor Up";
            }
        } else if (current == 0x42) { // 'B'
            if (hasNumericParams()) {
                escapeName = "Cursor Down";
            }
        } else if (current == 0x43) { // 'C'
            if (hasNumericParams()) {
                escapeName = "Cursor Forward";
            }
        } else if (current == 0x44) { // 'D'
            if (matchesLiteral("D")) {
                escapeName = "Scroll Down";
            } else if (hasNumericParams()) {
                escapeName = "Cursor Backward";
            }
        } else if (current == 0x66) { // 'f'
            if (hasNumericParams()) {
                escapeName = "Force Cursor Position";
            }
        } else if (current == 0x73) { // 's'
            if (matchesLiteral("[s")) {
                escapeName = "Save Cursor";
            }
        } else if (current == 0x75) { // 'u'
            if (matchesLiteral("[u")) {
                escapeName = "Unsave Cursor";
            }
        } else if (current == 0x37) { // '7'
            if (!matchesLiteral("7")) {
                return false;
            }
            escapeName = "Save Cursor & Attrs";
        } else if (current == 0x38) { // '8'
            if (!matchesLiteral("8")) {
                return false;
            }
            escapeName = "Restore Cursor & Attrs";
        } else if (current == 0x72) { // 'r'
            if (matchesLiteral("[r")) {
                escapeName = "Scroll Screen";
            } else if (hasNumericParams()) {
                escapeName = "Scroll Screen";
            }
        } else if (current == 0x4D) { // 'M'
            if (matchesLiteral("M")) {
                escapeName = "Scroll Up";
            }
        } else if (current == 0x67) { // 'g'
            if (matchesLiteral("[g")) {
                escapeName = "Clear Tab";
            } else if (matchesLiteral("[3g")) {
                escapeName = "Clear All Tabs";
            }
        } else if (current == 0x4B) { // 'K'
            if (matchesLiteral("[K")) {
                escapeName = "Erase End of Line";
            } else if (matchesLiteral("[1K")) {
                escapeName = "Erase Start of Line";
            } else if (matchesLiteral("[2K")) {
                escapeName = "Erase Line";
            }
        } else if (current == 0x4A) { // 'J'
            if (matchesLiteral("[J")) {
                escapeName = "Erase Down";
            } else if (matchesLiteral("[1J")) {
                escapeName = "Erase Up";
            } else if (matchesLiteral("[2J")) {
                escapeName = "Erase Screen";
            }
        } else if (current == 0x69) { // 'i'
            if (matchesLiteral("[i")) {
                escapeName = "Print Screen";
            } else if (matchesLiteral("[1i")) {
                escapeName = "Print Line";
            } else if (matchesLiteral("[4i")) {
                escapeName = "Stop Print Log";
            } else if (matchesLiteral("[5i")) {
                escapeName = "Start Print Log";
            }
        } else if (current == 0x70) { // 'p'
            // ends the sequence without a known name
        } else if (current == 0x6D) { // 'm'
            if (hasNumericParams()) {
                escapeName = "Set Attribute Mode";
            }
        } else if (current == 0x58) { // 'X'
            if (hasNumericParams()) {
                escapeName = "Erase Character";
            }
        } else {
            return false;
        }

        // The name only reaches reportSequence; the return value alone decides what is stripped.
        if (escapeName.length() == 0) {
            escapeName = "Unknown Escape sequence '" + buffer.asText() + "'";
        }

        reportSequence(escapeName);
        return true;
    }

    private boolean hasNumericParams() {
        byte[] bytes = buffer.toByteArray();
        // bytes is never empty here because the current byte is appended before matchEscape runs;
        // only the leading '[' is checked, and the text after it is split on ';' without examining
        // any digits.
        if (bytes[0] != 0x5B) {
            return false;
        }

        String[] parts = ByteStrings.split(ByteStrings.decode(bytes, 1, bytes.length - 1), ";");
        if (parts.length <= 0) {
            return false;
        }
        return true;
    }

    private void reportSequence(String name) {
        // Intentionally empty.
    }

    private boolean matchesLiteral(String literal) {
        // Lengths are compared first, so a prefix of the literal, or a longer sequence starting
        // with it, never matches.
        if (buffer.size() != literal.length()) {
            return false;
        }
        return ByteStrings.bytesEqual(buffer.toByteArray(), ByteStrings.toBytes(literal));
    }

    private void resetEscape(boolean escapeActive) {
        // Clears the collected bytes and quote state in both cases; true starts a new sequence and
        // false returns to copying text.
        buffer.clear();
        inEscape = escapeActive;
        inQuotes = false;
    }
}
