/*
 * A list of GameBase as its own named class, so it can be used as the data type of a response.
 */
package com.melvoto.android.core.sal.stats;

import java.util.ArrayList;

public class GamesList extends ArrayList<GameBase>{

}
