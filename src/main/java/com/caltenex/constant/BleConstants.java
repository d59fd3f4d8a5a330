/*
 * Collects protocol constants as interface fields, which are implicitly public static final.
 * PacketBuilder takes its frame header from CODE_LOW_T, CODE_LOW_U and either CODE_LOW_W or
 * CODE_LOW_X, and sizes frames with SIZE_S. ConnectionVersionHandler sends BUFFER_SIZE_Y as its
 * MTU payload. Several names share a value; for example, CODE_B0 and CODE_K0 are both 0x25.
 * Changing one of them leaves the other as it is.
 */
package com.caltenex.constant;

import java.util.UUID;

public interface BleConstants {

    byte CODE_A0 = 0x17;

    byte CODE_A1 = 0x0b;

    byte CODE_B0 = 0x25;

    byte CODE_B1 = 0x0c;

    byte CODE_C0 = 0x1b;

    byte CODE_C1 = 0x0d;

    byte CODE_D0 = 0x21;

    byte CODE_D1 = 2;

    byte CODE_E0 = 0x26;

    byte CODE_E1 = 3;

    byte CODE_F0 = 0x22;

    byte CODE_F1 = 0x05;

    byte CODE_G0 = 0x27;

    byte CODE_G1 = 0x06;

    byte CODE_H0 = 0x19;

    byte CODE_H1 = 0x08;

    byte CODE_I0 = 0x24;

    byte CODE_I1 = 0x0B;

    byte CODE_J0 = 0x29;

    byte CODE_J1 = 0x0C;

    byte CODE_K0 = 0x25;

    byte CODE_K1 = 0x0D;

    byte CODE_L0 = 0x2a;

    byte CODE_L1 = 0x0e;

    byte CODE_M0 = 0x26;

    byte CODE_M1 = 0;

    byte CODE_N0 = 0x2c;

    byte CODE_N1 = 1;

    byte CODE_O0 = 0x2b;
    byte CODE_O1 = 2;

    byte CODE_P0 = 0x27;
    byte CODE_P1 = 3;

    byte CODE_Q0 = 0x2d;
    byte CODE_Q1 = 4;

    byte CODE_R0 = 0x2f;
    byte CODE_R1 = 5;

    byte CODE_S0 = 0x20;
    byte CODE_S1 = 6;

    byte CODE_T0 = 0x30;
    byte CODE_T1 = 7;

    byte CODE_U0 = 0x28;
    byte CODE_U1 = 8;

    byte CODE_V0 = 0x29;
    byte CODE_V1 = 9;

    byte CODE_W0 = 0x00;
    byte CODE_W1 = 10;

    byte CODE_X0 = 0x01;
    byte CODE_X1 = 11;

    byte CODE_Y0 = 0x02;
    byte CODE_Y1 = 12;

    byte CODE_Z0 = 0x03;
    byte CODE_Z1 = 13;

    String EMPTY_STRING_A = "";

    byte CODE_LOW_A0 = 0x0d;
    byte CODE_LOW_A1 = 0x04;
    byte CODE_LOW_A2 = 0x0e;

    String EMPTY_STRING_B = "";

    byte CODE_LOW_B0 = 0x0e;
    byte CODE_LOW_B1 = 0x05;
    byte CODE_LOW_B2 = -1;

    String EMPTY_STRING_C = "";

    byte CODE_LOW_C0 = 0x0e;
    byte CODE_LOW_C1 = 0x06;
    byte CODE_LOW_C2 = 0;

    String EMPTY_STRING_D = "";

    byte CODE_LOW_D0 = 0x0f;
    byte CODE_LOW_D1 = 0x07;
    byte CODE_LOW_D2 = 1;

    String EMPTY_STRING_E = "";

    byte CODE_LOW_E0 = 0x10;
    byte CODE_LOW_E1 = 0x08;
    byte CODE_LOW_E2 = 2;

    String EMPTY_STRING_F = "";

    byte CODE_LOW_F0 = 0x11;
    byte CODE_LOW_F1 = 0x09;

    String EMPTY_STRING_G = "";

    byte CODE_LOW_G0 = 0x12;
    byte CODE_LOW_G1 = 0x0a;

    String EMPTY_STRING_H = "";

    byte CODE_LOW_H0 = 0x13;
    byte CODE_LOW_H1 = 0x0c;

    String EMPTY_STRING_I = "";

    byte CODE_LOW_I0 = 0x14;
    byte CODE_LOW_I1 = 0x0d;

    String EMPTY_STRING_J = "";

    byte CODE_LOW_J0 = 0x15;
    byte CODE_LOW_J1 = 0x0e;

    String EMPTY_STRING_K = "";

    byte CODE_LOW_K0 = 0x16;
    byte CODE_LOW_K1 = 0x16;

    String EMPTY_STRING_L = "";

    byte CODE_LOW_L0 = 0x17;
    byte CODE_LOW_L1 = 0x17;

    String EMPTY_STRING_M = "";

    byte CODE_LOW_M0 = 0x18;
    byte CODE_LOW_M1 = 0x1b;

    String EMPTY_STRING_N = "";

    byte CODE_LOW_N0 = 0x19;
    byte CODE_LOW_N1 = 0;

    byte CODE_LOW_O0 = 0x0f;
    byte CODE_LOW_O1 = 1;

    String EMPTY_STRING_P = "";

    byte CODE_LOW_P0 = 0x23;
    byte CODE_LOW_P1 = 2;

    byte CODE_LOW_Q0 = 0x10;
    byte CODE_LOW_Q1 = 3;

    byte CODE_LOW_R0 = 0x11;
    byte CODE_LOW_R1 = 4;

    byte CODE_LOW_S0 = 0x1a;
    byte CODE_LOW_S1 = 5;

    /**
     * Byte 0 of every frame PacketBuilder builds.
     */
    byte CODE_LOW_T = -3;

    byte CODE_LOW_T0 = 0x28;
    byte CODE_LOW_T1 = 0;

    /**
     * Byte 1 of every PacketBuilder frame.
     */
    byte CODE_LOW_U = -38;

    byte CODE_LOW_U0 = 0x14;
    byte CODE_LOW_U1 = 1;

    byte CODE_LOW_V0 = 0x16;
    byte CODE_LOW_V1 = 2;

    /**
     * Byte 2 of buildFrameWithPayload frames, and of legacy frames when the stored protocol
     * version is V1.
     */
    byte CODE_LOW_W = 0x10;

    byte CODE_LOW_W0 = 0x20;
    byte CODE_LOW_W1 = 3;

    /**
     * Byte 2 of legacy frames for any protocol version other than V1.
     */
    byte CODE_LOW_X = 0x20;

    byte CODE_LOW_X0 = 0x1d;
    byte CODE_LOW_X1 = 6;

    byte CODE_LOW_Y0 = 0x12;
    byte CODE_LOW_Y1 = 7;

    byte CODE_LOW_Z0 = 0x22;
    byte CODE_LOW_Z1 = 8;

    int CODE_A = 0x04;
    byte CODE_B = -15;
    byte CODE_C = -14;
    byte CODE_D = 0x01;
    byte CODE_E = 0x02;
    byte CODE_F = 0x03;
    byte CODE_G = 0x04;
    byte CODE_H = 0x05;
    byte CODE_I = 0x06;
    byte CODE_J = 0x07;
    byte CODE_K = 0x09;
    byte CODE_L = 0x0a;
    byte CODE_M = 0;
    byte CODE_N = 0x01;
    byte CODE_O = 0x02;
    byte CODE_P = 0x03;
    byte CODE_Q = 0x04;
    byte CODE_R = 0x05;
    byte CODE_S = 0x06;
    byte CODE_T = 0x07;
    byte CODE_U = 0x08;
    byte CODE_V = 0x09;
    byte CODE_W = 0x0a;
    byte CODE_X = 0x0b;
    byte CODE_Y = 0x0c;
    byte CODE_Z = 0x0d;

    int COUNT_V = 20;
    /**
     * ConnectionVersionHandler converts this to two bytes with ByteUtils.int2twoBytes and queues
     * it as the MTU message payload.
     */
    int BUFFER_SIZE_Y = 512;
    /**
     * Header length of buildFrameWithPayload frames: three fixed bytes, then a length byte, the
     * category and the command. Byte 3 holds SIZE_S plus the payload length as one byte, so a
     * 250-byte payload gives 256, which wraps to 0.
     */
    int SIZE_S = 6;

    UUID SERVICE_UUID_O = UUID.fromString("");
    UUID SERVICE_UUID_Q = UUID.fromString("");

    UUID SERVICE_UUID_R = UUID.fromString("");

    int COUNT_Z = 3;

}
