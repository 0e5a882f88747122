/*
 * Builds a tree of size-prefixed, four-character-typed boxes and serializes it to bytes. An atom
 * holds either a raw payload or child atoms; addChild and setData refuse to mix the two.
 * updateSize recomputes the size whenever the atom's own payload or child list changes. toBytes
 * trusts that size to allocate its output, so a child should be complete before it is added to a
 * parent.
 */
package com.selmetec.name.ringtone.maker.Ringdroid;

class Atom {
    private int size;
    private int type;
    /**
     * A negative version marks an atom with no version/flags header; 0 or above adds four header
     * bytes.
     */
    private byte version;
    private int flags;
    private byte[] data;
    private Atom[] children;

    /**
     * Plain header only: size 8, and version -1 so updateSize and toBytes skip the version/flags
     * bytes.
     */
    public Atom(String s) {
        size = 8;
        type = fourCCToInt(s);
        data = null;
        children = null;
        version = -1;
        flags = 0;
    }

    /**
     * Full header: one version byte plus three flag bytes bring the empty size to 12.
     */
    public Atom(String s, byte blob, int num) {
        size = 12;
        type = fourCCToInt(s);
        data = null;
        children = null;
        version = blob;
        flags = num;
    }

    /**
     * Packs the first four characters big-endian, first character in the top byte; a string
     * shorter than four throws.
     */
    private int fourCCToInt(String s)
    {
        int i = 0;
        i |= ((byte)s.charAt(0)) << 24;
        i |= ((byte)s.charAt(1)) << 16;
        i |= ((byte)s.charAt(2)) << 8;
        i |= ((byte)s.charAt(3));
        return i;
    }

    /**
     * Children's sizes are read at call time, so a child changed after being added leaves this
     * total stale. With a version and two children of 16 and 20 bytes: 8 + 4 + 16 + 20 = 48.
     */
    private void updateSize()
    {
        int i = 8;
        if (version >= 0) {
            i += 4;
        }
        if (data != null)
        {
            i += data.length;
        }
        else if (children != null)
        {
            Atom aatom[] = children;
            int j = aatom.length;
            for (int k = 0; k < j; k++)
            {
                i += aatom[k].getSize();
            }

        }
        size = i;
    }

    /**
     * The child array is replaced by a copy one slot longer with the new atom last, so children
     * serialize in insertion order.
     */
    public boolean addChild(Atom atom)
    {
        if (data != null || atom == null)
            return false;
        Atom aatom[];
        if (children == null)
        {
            aatom = new Atom[1];
        } else
        {
            Atom aatom1[] = children;
            aatom = new Atom[1 + aatom1.length];
            System.arraycopy(aatom1, 0, aatom, 0, aatom1.length);
        }
        aatom[-1 + aatom.length] = atom;
        children = aatom;
        updateSize();
        return true;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public String getType()
    {
        String s = "";
        s = s + (char)(byte)(0xff & (type >> 24));
        s = s + (char)(byte)(0xff & (type >> 16));
        s = s + (char)(byte)(0xff & (type >> 8));
        s = s + (char)(byte)(0xff & type);
        return s;
    }

    public boolean setData(byte[] data) {
        if ((children != null) || (data == null))
        {
            return false;
        }

        this.data = data;

        updateSize();
        return true;
    }



    /**
     * Writes size and type big-endian, then version and the low 24 bits of flags, then the payload
     * or each child's own bytes in order; the buffer length comes from size, which must match this
     * content.
     */
    public byte[] toBytes()
    {
        byte[] result = new byte[size];
        result[0] = (byte) (0xff & (size >> 24));
        result[1] = (byte) (0xff & (size >> 16));
        result[2] = (byte) (0xff & (size >> 8));
        result[3] = (byte) (0xff & size);
        result[4] = (byte) (0xff & (type >> 24));
        result[5] = (byte) (0xff & (type >> 16));
        result[6] = (byte) (0xff & (type >> 8));
        result[7] = (byte) (0xff & type);

        int offset = 8;
        if (version >= 0)
        {
            result[offset] = version;
            offset++;
            result[offset] = (byte)(0xff & (flags >> 16));
            offset++;
            result[offset] = (byte)(0xff & (flags >> 8));
            offset++;
            result[offset] = (byte)(0xff & flags);
            offset++;
        }

        if (data != null) {
            System.arraycopy(data, 0, result, offset, data.length);
        } else {
            if (children != null)
            {
                Atom aatom[] = children;
                int len = aatom.length;
                int index;

                for (index = 0; index < len; index++)
                {
                    Atom a = aatom[index];
                    byte abyte1[] = a.toBytes();
                    System.arraycopy(abyte1, 0, result, offset, abyte1.length);
                    offset += abyte1.length;
                }

            }
        }
        return result;
    }

    /**
     * Takes a dotted path such as "moov.trak": splits off the first segment, takes the first child
     * of that type and recurses with the rest; returns null if any segment has no match.
     */
    public Atom findChild(String s)
    {
        if (children == null) {
            return null;
        }

        String as[] = s.split("\\.", 2);
        Atom aatom[] = children;
        int len = aatom.length;
        for (int i = 0; i < len; i++)
        {
            Atom atom = aatom[i];
            if (atom.getType().equals(as[0]))
            {
                if (as.length == 1) {
                    return atom;
                }
                return atom.findChild(as[1]);
            }
        }

        return null;
    }

    /**
     * Hex dump of toBytes, eight bytes per line, comma-separated, ending with a newline.
     */
    public String toString()
    {
        String result = "";
        byte abyte0[] = toBytes();
        for (int i = 0; i < abyte0.length; i++)
        {
            if (i % 8 == 0 && i > 0) {
                result = result + "\n";
            }
            result = result + String.format("0x%02X", new Object[] {
                    Byte.valueOf(abyte0[i])
            });
            if (i < abyte0.length - 1)
            {
                result = result + ",";
                if (i % 8 < 7)
                    result = result + " ";
            }
        }

        result = result + "\n";
        return result;
    }

}
