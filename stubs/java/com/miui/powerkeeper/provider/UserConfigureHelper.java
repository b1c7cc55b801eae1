// Stand-in for MIUI's PowerKeeper class (part of the phone's system, not in any registry): an extra
// that its "background unrestricted" screen expects, with nothing in it.
package com.miui.powerkeeper.provider;

import java.io.Serializable;

public class UserConfigureHelper implements Serializable {
}
