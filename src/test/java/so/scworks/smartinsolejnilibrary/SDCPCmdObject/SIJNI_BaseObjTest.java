/*
 * Checks makeCheckSum for SIJNI_BaseObj and SIJNI_Obj_Set_Health_Data: the sum of the payload,
 * command and length bytes, kept to one byte.
 */
package so.scworks.smartinsolejnilibrary.SDCPCmdObject;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SIJNI_BaseObjTest
{
    @Test
    public void checksumSumsPayloadCommandAndLengthModulo256()
    {
        // steps clamp to 0xFFFE: FF + FE + 01 + 02 = 0x200, then 0x33 + 4
        assertEquals((byte) 0x37, new SIJNI_Obj_Set_Health_Data(70000, 0x0102).makeCheckSum());
        // With -5 steps and 0 as the second value, only 0x33 + 4 is counted.
        assertEquals((byte) (0x33 + 4), new SIJNI_Obj_Set_Health_Data(-5, 0).makeCheckSum());
    }

    @Test
    public void checksumCountsBothLengthBytesOfHealthData()
    {
        // A length of 0x0110 adds both 0x10 and 0x01; 0x05 adds only 0x05.
        assertEquals((byte) (0xF0 + 0x10 + 0x01), new SIJNI_BaseObj(0xF0, 0x0110).makeCheckSum());
        assertEquals((byte) (0xF0 + 0x05), new SIJNI_BaseObj(0xF0, 0x05).makeCheckSum());
    }

    @Test
    public void checksumCountsOneLengthByteForOtherShortCommands()
    {
        // Length 0x02 fits in one byte, so only 0x10 + 0x02 is summed.
        assertEquals((byte) (0x10 + 0x02), new SIJNI_BaseObj(0x10, 0x02).makeCheckSum());
        // past 255 the high byte counts too
        assertEquals((byte) (0xE1 + 0x2C + 0x01), new SIJNI_BaseObj(0xE1, 0x012C).makeCheckSum());
    }
}
