/*
 * Packs height, weight, age, gender and step length into one set frame, or returns null for a null
 * user.
 */
package com.caltenex.command;

import com.caltenex.ble.conn.bean.CRPUserInfo;

public class UserInfoCommands {
    private UserInfoCommands() {}

    public static byte[] buildUserInfo(CRPUserInfo crpUserInfo) {
        if (crpUserInfo == null) {
            return null;
        }
        // Each value is cast to a byte, so 300 becomes 44.
        return PacketBuilder.buildFrameWithPayload(1, 0, new byte[]{
                ((byte) (crpUserInfo.getHeight())),
                ((byte) (crpUserInfo.getWeight())),
                ((byte) (crpUserInfo.getAge())),
                ((byte) (crpUserInfo.getGender())),
                ((byte) (crpUserInfo.getStepsLength()))
        });
    }
}
