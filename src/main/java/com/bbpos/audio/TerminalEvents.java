package com.bbpos.audio;

/**
 * Layout of one frame type on the link, for AudioDataDecoder's length-closed frames: the type
 * byte, the header length and where in the header the little-endian payload length sits.
 */
final class TerminalEvents {

    int frameType;
    int headerLength;
    int lengthOffset;
    int lengthSize;
}
