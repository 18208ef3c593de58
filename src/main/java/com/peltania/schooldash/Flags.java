/*
 * Public static long bit masks, each with exactly one bit set, from 0x0001 up to 0x80000. Masks
 * can be combined with bitwise OR and tested with AND, since no two of them share a bit.
 */
package com.peltania.schooldash;

class Flags {
    public static long flag16 = 0x0010;
    public static long flag1 = 0x0001;
    public static long flag2 = 0x0002;
    public static long flag8 = 0x0008;
    public static long flag256 = 0x0100;
    public static long flag512 = 0x0200;
    public static long flag1024 = 0x0400;
    public static long flag2048 = 0x0800;
    public static long flag4096 = 0x1000;
    public static long flag8192 = 0x2000;
    public static long flag16384 = 0x4000;
    public static long flag32768 = 0x8000;
    public static long flag65536 = 0x10000;
    public static long flag131072 = 0x20000;
    public static long flag262144 = 0x40000;
    public static long flag524288 = 0x80000;
}
