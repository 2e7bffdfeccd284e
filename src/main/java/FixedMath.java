// Fixed-point helpers with 12 fractional bits.
public abstract class FixedMath {
    
    /**
     * Two pi in 20.12 format. 12868 (pi) is multiplied by a whole 2 on the fast path, giving
     * 25736.
     */
    private static int two_pi;
    /**
     * Degrees per radian: 1474560 / 25736 goes through divide with d = 3 and gives about 234600
     * raw, roughly 57.3.
     */
    public static final int DEGREES_PER_RADIAN;
    /**
     * 180 in fixed point (180 × 4096 = 737280), which atan divides by when turning degrees into
     * radians.
     */
    private static int halfTurn;
    /**
     * Sines of whole degrees 0 to 90 scaled by 4096, 91 entries in all; index 30 holds 2048 (0.5)
     * and index 90 holds 4096 (1.0).
     */
    private static final int[] SIN_TABLE;
    static {
        two_pi = multiply(12868, 2 << 12);
        DEGREES_PER_RADIAN = divide(360 << 12, two_pi);
        halfTurn = 737280;
       
        SIN_TABLE = new int[] { 0, 71, 142, 214, 285, 357, 428, 499, 570, 641,
                711, 781, 851, 921, 990, 1060, 1128,
                1197, 1265, 1333, 1400, 1468, 1534,
                1600, 1665, 1730, 1795, 1859, 1922,
                1985, 2048, 2109, 2170, 2230, 2290,
                2349, 2407, 2464, 2521, 2577, 2632,
                2686, 2740, 2793, 2845, 2896, 2946,
                2995, 3043, 3091, 3137, 3183, 3227,
                3271, 3313, 3355, 3395, 3434, 3473,
                3510, 3547, 3582, 3616, 3649, 3681,
                3712, 3741, 3770, 3797, 3823, 3849, 
                3872, 3895, 3917, 3937, 3956, 3974, 
                3991, 4006, 4020, 4033, 4045, 4056, 
                4065, 4073, 4080, 4086, 4090, 4093, 4095, 
                4096 };
    }

    
    public static int toFixed(int i) {
        return i << 12;
    }

    
    /**
     * Rounds half away from zero: 6144 (1.5) becomes 2 and -6144 becomes -2.
     */
    public static int toInt(int i) {
        if (i >= 0) {
            i += 2048;
        } else {
            i -= 2048;
        }
        return i >> 12;
    }

    
    public static int abs(int i) {
        if (i < 0) {
            return -i;
        } else {
            return i;
        }
    }

    
    public static int subtract(int i, int j) {
        return i - j;
    }

    
    /**
     * Multiplies two 20.12 values. If either operand is a whole number it takes an exact fast path
     * with no overflow check. Otherwise magnitudes are split into 16-bit halves and the partial
     * products are recombined, the low one rounded. For example, 1.5 × 1.5 gives 6144 × 6144 >>>
     * 11 = 18432, then (18432 + 1) >> 1 = 9216, which is 2.25.
     */
    public static int multiply(int i, int j) {
        boolean isNeg = false;

        if ((i & 0xFFF) == 0) {
            return (i >> 12) * j;
        }

        if ((j & 0xFFF) == 0) {
            return i * (j >> 12);
        }

        if (i < 0 && j > 0 || i > 0 && j < 0) {
            isNeg = true;
        }

        if (i < 0) {
            i = -i;
        }

        if (j < 0) {
            j = -j;
        }

        // A negative partial product or sum means it overflowed int, and it is reported as
        // ArithmeticException.
        int m = ((i >> 16) * (j >> 16));

        if (m < 0) {
            throw new ArithmeticException();
        }

        int n = ((i >> 16) * (j & 0xFFFF) + (j >> 16) * (i & 0xFFFF));

        if (n < 0) {
            throw new ArithmeticException();
        }

        // The shifts place each partial product at its weight after dropping 12 fractional bits:
        // high × high at 32 − 12 = 20 and the cross terms at 16 − 12 = 4.
        int k = (m << 20) + (n << 4) + ((((i & 0xFFFF) * (j & 0xFFFF)) >>> 11) + 1 >> 1);

        if (k < 0) {
            throw new ArithmeticException();
        }
        if (isNeg) {
            return -k;
        }
        return k;
    }

    
    /**
     * Divides two 20.12 values. A divisor of exactly 4096 (1.0) returns i unchanged, and other
     * whole divisors use integer division, which truncates toward zero. A divisor of 0 takes that
     * path and throws ArithmeticException.
     */
    public static int divide(int i, int j) {
        boolean isNeg = false;
        if (j == 4096) {
            return i;
        }
        if ((j & 0xFFF) == 0) {
            return i / (j >> 12);
        }

        if (i < 0) {
            i = -i;
            isNeg = true;
        }

        if (j < 0) {
            j = -j;
            if (isNeg) {
                isNeg = false;
            } else {
                isNeg = true;
            }
        }

        // Scale both operands down for large dividends to avoid overflow.
        int d = 0;
        // d is how many bits are given up. The dividend is shifted left by only 12 − d so it stays
        // within int, and the divisor is shifted right by d to compensate; larger dividends trade
        // more precision for headroom.
        if (i > 413695) {
            d = 3;
        }
        if (i > 4100095) {
            d = 4;
        }
        if (i > 8257535) {
            d = 6;
        }

        if (i > 32833535) {
            d = 8;
        }

        if (i > 132120575) {
            d = 10;
        }

        if (d > 0) {
            // 2 << (d − 1) equals 2^d and is added to both operands; for example, d = 3 adds 8.
            int offset = 2 << d - 1;
            i += offset;
            j += offset;
        }

        int k = (i << 12 - d) / (j >> d);

        if (isNeg) {
            return -k;
        }
        return k;
    }

    
    /**
     * Takes whole degrees, reduces them into 0 to 359 and folds them onto the first quadrant. For
     * example, sin(210) = −SIN_TABLE[30] = −2048, and −30 becomes 330 with the same result.
     */
    public static int sin(int i) {
        i %= 360;

        if (i < 0) {
            i += 360;
        }

        if (i < 90) {
            return SIN_TABLE[i];
        }

        if (i < 180) {
            return SIN_TABLE[180 - i];
        }

        if (i < 270) {
            return -SIN_TABLE[i - 180];
        }
        return -SIN_TABLE[360 - i];
    }

    
    /**
     * Uses the same table shifted by 90 degrees; for example, cos(120) = −SIN_TABLE[30] = −2048.
     */
    public static int cos(int i) {
        i %= 360;

        if (i < 0) {
            i += 360;
        }

        if (i < 90) {
            return SIN_TABLE[90 - i];
        }

        if (i < 180) {
            return -SIN_TABLE[i - 90];
        }

        if (i < 270) {
            return -SIN_TABLE[270 - i];
        }
        return SIN_TABLE[i - 270];
    }

    
    /**
     * Takes a 20.12 tangent and returns a 20.12 angle in radians. The angle is truncated to a
     * whole degree before conversion, and negative input is mirrored.
     */
    public static int atan(int i) {
        boolean isNeg = false;

        if (i < 0) {
            i = -i;
            isNeg = true;
        }

        // Binary search over whole degrees.
        int low = 0;
        int high = 90;
        do {
            // Keeps tan(low) <= i < tan(high), where tan(90) counts as infinite, and stops once
            // the two bounds are adjacent, leaving low as the answer.
            if (low == high - 1) {
                break;
            }

            int middle = low + high >> 1;
            int middle_tan;
            if (middle == 90) {
                middle_tan = 0x7fffffff;
            } else {
                middle_tan = i - divide(SIN_TABLE[middle], SIN_TABLE[90 - middle]);
            }

            if (middle_tan < 0) {
                high = middle;
            } else {
				low = middle;
            }
        } while (true);

        // For example, i = 4096 (tan 45°) ends with low = 45, and 45 × 12868 / 180 gives 3217,
        // about 0.785 radians.
        int angle = low << 12;

        // Degrees to radians: 12868 is pi in this fixed-point format.
        angle = divide(multiply(angle, 12868), halfTurn);

        if (isNeg) {
            return -angle;
        } else {
            return angle;
        }
    }


}
