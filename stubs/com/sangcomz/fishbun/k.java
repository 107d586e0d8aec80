// Stands for FishBun's obfuscated string resources (its R.string), as the first commit's o/a.kt names them.
package com.sangcomz.fishbun;

import com.callavex.women.salawar.photo.suit.R;

public final class k {
    /** msg_permission: shown when the storage permission is denied. */
    public static final int i = R.string.msg_permission;
}
