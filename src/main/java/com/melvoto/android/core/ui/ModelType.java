/*
 * Content model kinds with two separate numberings. Each constant carries a fixed view type code
 * that fromViewType reverses. fromInt instead matches a model value against integers read from
 * Config, so the same number can mean different kinds in the two schemes. getModelDefVal keeps
 * entries that fail to parse from throwing out of fromInt.
 */
package com.melvoto.android.core.ui;

import com.symenix.android.base.config.Config;

public enum ModelType {
    Ad(0), Multimedia(1), Gallery(2), LiveScoreboardBasketball(3),
    MapInfoPOI(4), OutOfTownScoreboard(5), SeatingChart(6), Segment(7),
    Restaurant(8), Chef(9), Exhibitor(10), Event(11),
    Recipe(12), Designer(13), DesignerEvent(14), ContentBlock(15),
    NativeAd(16), Talent(17), Attraction(18), FoodAndDrink(19),
    Unknown(200);

    /**
     * Fixed per constant; Unknown uses 200, outside the 0 to 19 range of the others.
     */
    private int mViewType;
    private ModelType(int type) { mViewType = type; }
    public int getViewType() { return mViewType; }

    /**
     * Reverses getViewType for codes 0 to 19. Any other value, 200 included, returns Unknown, so
     * the round trip holds for every constant.
     */
    public static ModelType fromViewType(int val) {
        ModelType type;
        switch (val) {
            case 0:
                type = Ad;
                break;
            case 1:
                type = Multimedia;
                break;
            case 2:
                type = Gallery;
                break;
            case 3:
                type = LiveScoreboardBasketball;
                break;
            case 4:
                type = MapInfoPOI;
                break;
            case 5:
                type = OutOfTownScoreboard;
                break;
            case 6:
                type = SeatingChart;
                break;
            case 7:
                type = Segment;
                break;
            case 8:
                type = Restaurant;
                break;
            case 9:
                type = Chef;
                break;
            case 10:
                    type = Exhibitor;
                break;
            case 11:
                type = Event;
                break;
            case 12:
                type = Recipe;
                break;
            case 13:
                type = Designer;
                break;
            case 14:
                type = DesignerEvent;
                break;
            case 15:
                type = ContentBlock;
                break;
            case 16:
                type = NativeAd;
                break;
            case 17:
                type = Talent;
                break;
            case 18:
                type = Attraction;
                break;
            case 19:
                type = FoodAndDrink;
                break;
            default:
                type = Unknown;
                break;
        }
        return type;
    }
    /**
     * Tests config entries in the order written and returns the first match, so if two entries
     * hold the same number the earlier one wins. Entries that fail to parse read as 0: if entry 6
     * is one of them, fromInt(0) returns ContentBlock before any later such entry is checked. Only
     * the seventeen types named here can result, and a value matching no entry gives Unknown;
     * Talent, Attraction and FoodAndDrink come only from fromViewType.
     */
    public static ModelType fromInt(int val) {
        return (getModelDefVal(6) == val) ? ModelType.ContentBlock :
                   (getModelDefVal(7) == val) ? ModelType.Gallery :
                      (getModelDefVal(8) == val) ? ModelType.Segment :
                        (getModelDefVal(43) == val) ? ModelType.Restaurant :
                             (getModelDefVal(44) == val) ? ModelType.Chef :
                                   (getModelDefVal(57) == val) ? ModelType.Designer :
                                         (getModelDefVal(56) == val) ? ModelType.DesignerEvent :
                                             (getModelDefVal(46) == val) ? ModelType.Exhibitor :
                                                   (getModelDefVal(47) == val) ? ModelType.Event :
                                                        (getModelDefVal(45) == val) ? ModelType.Recipe :
                                                            (getModelDefVal(38) == val) ? ModelType.NativeAd :
                                                        (getModelDefVal(11) == val) ? ModelType.Ad :
                                                            (getModelDefVal(9) == val) ? ModelType.Multimedia :
                                                               (getModelDefVal(10) == val) ? ModelType.LiveScoreboardBasketball :
                                                                  (getModelDefVal(13) == val) ? ModelType.MapInfoPOI :
                                                                     (getModelDefVal(12) == val) ? ModelType.OutOfTownScoreboard :
                                                                        (getModelDefVal(14) == val) ? ModelType.SeatingChart :
                                                                                ModelType.Unknown;

    }

    /**
     * Reads config entry modelDefType as an int. Only NumberFormatException is caught, so any
     * other failure from Config reaches the caller.
     */
    private static int getModelDefVal(int modelDefType) {
        int value = 0;
        try {
            value = Config.Instance.getConfigIntVal(modelDefType);
        } catch (NumberFormatException e) {
            // Values that are not set fall back to 0.
        }
        return value;
    }


}
