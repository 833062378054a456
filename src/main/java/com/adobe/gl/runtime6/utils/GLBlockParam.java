package com.adobe.gl.runtime6.utils;

/**
 * <p>Validates block info given us by the user. We allow block=<num>,
 * single, and all. Syntax is
 * block=<num> .... block is all lowercase always
 * single
 * all
 * </p>
 */
public class GLBlockParam {

    public final boolean valid;
    public final int blksize;

    public GLBlockParam(String param) {
        boolean valid;
        int blksize;

        valid = false;
        // -1 together with valid false marks any unrecognized parameter.
        blksize = -1;  // a lie
        if ("all".equals(param)) {
            blksize = 0;
            valid = true;
        } else if ("single".equals(param)) {
            blksize = 1;
            valid = true;
        } else if (param.startsWith("block=")) {
            try {
                // parse only the leading digits after block=
                int ix;

                // Digits are read up to the first non-digit: "block=12x" gives 12. "block=" or
                // "block=x" gives an empty string, and parseInt then throws, so the parameter is
                // invalid. Too many digits also throw.
                for (ix = 6; ix < param.length(); ++ix) {
                    char dch = param.charAt(ix);
                    if (dch < '0' || dch > '9') {
                        break;
                    }
                }
                blksize = Integer.parseInt(param.substring(6, ix));
                valid = true;
            } catch (NumberFormatException ex) {
                valid = false;
                blksize = -1; // a lie
            }
        }

        this.valid = valid;
        this.blksize = blksize;
    }
}
