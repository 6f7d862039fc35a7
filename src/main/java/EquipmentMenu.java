/*
 * Draws and drives two full-screen menus and the in-play HUD on a MIDP Graphics canvas: a
 * character menu (mode 100) with a status screen and equipment, item, skill, map, task and
 * system/save panels, and a shop (mode 101) with buy, sell and forge tabs. Screen geometry comes
 * from two static tables: spriteFrames describes image regions and invisible layout boxes, and
 * layoutData lists frames with offsets from a centre. initSprites turns the boxes into cached
 * screen rectangles that getSprites returns by layer, group and part. Callers choose a menu with
 * setMode, pass keys to onKey, whose result reports leaving, exiting or loading, and draw with
 * paint; drawHud draws the shortcut bar, portrait bars, minimap and hit counter during play. Key
 * handlers and painters share many boolean popup flags and small byte-array cursors, and every
 * change to items, stones, money or stats is followed by refresh, which rebuilds the string rows
 * that lists and cursors read.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds one Player and reads its stats array by fixed index throughout: 2 is passed to canEquip, 5
 * over 7 and 6 over 8 are the current/maximum pairs behind the HUD bars, 12 is the amount prices
 * and forge gold are checked against, 15 and 16 are spendable points for attributes and skills,
 * and 22 to 26 hold the item keys worn in the five equipment slots, or -1 when a slot is empty.
 */
public final class EquipmentMenu
  implements GameConstants
{
    // Frames: { image, srcX, srcY, width, height [, transform] }; image < 0 marks a layout box that is not drawn.
    public static final short[][] spriteFrames = {{5, 37, 53, 12, 22, 4}, {5, 95, 53, 24, 22, 4}, {5, 37, 53, 12, 22},
            {5, 95, 53, 24, 22}, {5, 76, 27, 24, 24}, {5, 0, 98, 109, 22}, {5, 0, 84, 35, 14}, {5, 37, 53, 82, 22},
            {5, 37, 75, 38, 22}, {5, 76, 27, 24, 24, 2}, {5, 39, 29, 37, 15}, {5, 90, 6, 10, 9, 2}, {5, 90, 0, 10, 1},
            {5, 90, 7, 10, 8, 4}, {5, 90, 7, 10, 8}, {5, 90, 0, 10, 9}, {5, 79, 0, 11, 15}, {5, 51, 19, 10, 7, 5},
            {5, 51, 22, 10, 4}, {5, 51, 19, 10, 7}, {5, 100, 6, 11, 11}, {5, 100, 17, 11, 11}, {5, 101, 0, 9, 6},
            {5, 110, 0, 9, 6}, {5, 25, 30, 13, 23}, {5, 39, 29, 19, 15}, {5, 50, 29, 19, 15}, {5, 51, 29, 19, 15},
            {5, 57, 29, 19, 15}, {-1, 0, 0, 0, 160, 35}, {5, 76, 27, 24, 24, 4}, {5, 76, 27, 24, 24, 1},
            {5, 101, 0, 9, 6, 3}, {5, 0, 29, 24, 24}, {5, 0, 29, 24, 24, 4}, {6, 0, 80, 23, 21}, {6, 23, 86, 23, 15},
            {6, 50, 87, 17, 14}, {6, 78, 73, 26, 28}, {6, 0, 18, 24, 24}, {6, 24, 18, 26, 24}, {6, 52, 17, 21, 25},
            {6, 74, 18, 24, 24}, {6, 0, 60, 19, 20}, {6, 20, 59, 18, 22}, {6, 38, 60, 22, 20}, {6, 75, 53, 23, 20},
            {6, 0, 43, 18, 14}, {6, 42, 43, 18, 16}, {6, 20, 43, 18, 14}, {6, 62, 44, 11, 16}, {6, 0, 0, 18, 18},
            {6, 19, 0, 17, 18}, {6, 37, 0, 17, 16}, {6, 54, 0, 17, 13}, {6, 105, 0, 6, 15}, {6, 98, 58, 10, 15},
            {6, 104, 72, 12, 15}, {6, 99, 0, 6, 15}, {6, 103, 15, 10, 15}, {6, 87, 0, 12, 15}, {6, 97, 45, 16, 13},
            {4, 73, 0, 17, 18}, {4, 91, 0, 17, 18}, {4, 18, 0, 17, 18}, {4, 54, 0, 17, 18}, {4, 36, 0, 17, 18},
            {4, 108, 0, 17, 18}, {4, 0, 0, 17, 18}, {6, 98, 31, 16, 14}, {6, 62, 73, 17, 14}, {7, 97, 1, 11, 10},
            {7, 0, 0, 8, 11}, {7, 8, 0, 11, 11}, {7, 19, 1, 12, 10}, {7, 32, 0, 10, 11}, {7, 41, 1, 12, 10},
            {7, 53, 1, 10, 10}, {7, 65, 0, 11, 11}, {7, 76, 0, 11, 11}, {7, 88, 0, 9, 11}, {8, 0, 0, 10, 13},
            {8, 20, 0, 10, 13}, {8, 30, 0, 10, 13}, {8, 40, 0, 10, 13}, {8, 10, 0, 10, 13}, {-1, 3, 0, 1, 78, 56},
            {-1, 2, 0, 1, 37, 54}, {-1, 0, 59, 22, 30, 44}, {-1, 1, 0, 0, 58, 20}, {-1, 1, 0, 1, 94, 102},
            {-1, 1, 0, 1, 78, 83}, {-1, 1, 0, 1, 37, 54}, {5, 75, 75, 29, 9}, {-1, 3, 0, 0, 26, 23},
            {-1, 0, 59, 22, 26, 40}, {-1, 1, 34, 1, 97, 51}, {-1, 2, 0, 0, 154, 20}, {-1, 1, 0, 0, 146, 56},
            {-1, 2, 0, 0, 26, 23}, {-1, 0, 0, 0, 150, 60}, {-1, 3, 0, 0, 39, 46}, {-1, 2, 45, 8, 131, 20},
            {-1, 1, 0, 0, 128, 68}, {-1, 3, 0, 0, 34, 46}, {-1, 1, -1, 0, 123, 21}, {-1, 2, 0, 0, 172, 58},
            {-1, 1, 0, 0, 174, 58}, {-1, 2, 0, 0, 28, 33}, {-1, 0, 0, 0, 174, 144}, {5, 31, 24, 20, 5},
            {5, 0, 0, 24, 28}, {5, 61, 0, 18, 27, 4}, {5, 77, 15, 13, 13, 4}, {5, 77, 15, 13, 13}, {5, 61, 0, 18, 27},
            {-1, 1, 0, 0, 20, 23}, {-1, 1, 0, 0, 22, 23}, {-1, 3, 0, 0, 146, 56}, {-1, 3, 0, 0, 36, 36},
            {-1, 3, 8, 1, 167, 192}, {-1, 1, 0, 0, 164, 120}, {-1, 0, 8, 1, 116, 20}, {-1, 0, 0, 0, 150, 80},
            {-1, 1, 0, 6, 36, 20}, {-1, 1, 0, 6, 30, 20}, {-1, 1, 0, 6, 56, 20}, {-1, 1, 0, 6, 110, 16},
            {-1, 1, 0, 6, 75, 60}, {-1, 3, 0, 0, 164, 29}, {-1, 3, 0, 0, 164, 32}, {-1, 2, 0, 1, 70, 17},
            {-1, 1, 0, 1, 67, 15}, {-1, 1, 0, 0, 169, 120}, {-1, 1, 0, 1, 150, 18}, {-1, 1, 15, 1, 151, 24},
            {-1, 1, 0, 0, 169, 76}, {-1, 2, 0, 1, 24, 24}, {-1, 2, 0, 1, 48, 16}, {-1, 2, 0, 1, 24, 16},
            {-1, 2, 0, 1, 16, 16}, {-1, 0, 0, 1, 28, 36}, {-1, 1, 0, 0, 18, 18}, {-1, 1, 0, 0, 18, 18, 4},
            {-1, 0, 0, 0, 135, 45}, {5, 22, 0, 27, 4, 1}, {5, 48, 0, 13, 8}, {9, 0, 0, 176, 27}, {-1, 0, 0, 0, 49, 49},
            {5, 22, 0, 27, 4}, {5, 48, 0, 13, 8, 4}, {5, 48, 0, 13, 8, 2}, {10, 0, 0, 105, 28}, {-1, 1, 0, 0, 70, 2},
            {5, 0, 54, 37, 30}, {-1, 1, 0, 0, 33, 13}, {5, 24, 0, 7, 27}, {5, 31, 0, 18, 21}, {5, 31, 0, 18, 21, 4},
            {5, 43, 0, 18, 19}, {-1, 1, 0, 0, 76, 4}, {5, 87, 53, 32, 22, 4}, {5, 103, 53, 16, 22}, {5, 87, 53, 32, 22},
            {5, 22, 0, 27, 4, 4}, {5, 48, 0, 13, 8, 5}, {-1, 0, 0, 0, 158, 35}, {-1, 0, 0, 0, 158, 53},
            {13, 0, 0, 176, 177}, {12, 0, 134, 176, 11}, {12, 0, 134, 176, 11, 4}, {12, 0, 134, 176, 11, 5},
            {12, 0, 1, 118, 131}, {12, 119, 56, 113, 68}, {12, 118, 0, 116, 55}};
    // Layouts: triples of { frame, dx, dy } relative to the centre of the target box.
    public static final short[][][][] layoutData = {{{{0, 59, -80, 1, 76, -80, 2, -62, -80, 3, -76, -80, 3, 76, 93, 4, -76, -80,
            5, -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35, -97, 6, -70, -97, 1, 5, 93, 7, -47, 93,
            1, 23, 93, 8, 54, 93, 9, 76, 92}, {10, 0, 0},
            {11, 14, -3, 12, -5, -7, 12, 4, -7, 12, 4, 9, 12, -5, 9, 13, 14, 6, 14, -14, 6, 15, -14, -3}, {16, -1, 0},
            {17, 0, 27, 18, 0, 2, 18, 0, 6, 18, 0, 10, 18, 0, 18, 18, 0, -2, 18, 0, -6, 18, 0, -10, 18, 0, 14, 18, 0,
            -14, 19, 0, -28, 18, 0, -18, 18, 0, -22, 18, 0, 22}, {20, 0, -1}, {21, 0, -1}, {22, 0, -1}, {23, 0, -1},
            {24, -7, -1, 24, 6, -1}, {25, -29, 0, 26, -10, 0, 27, 9, 0, 28, 28, 0},
            {12, 14, 9, 12, 24, 9, 12, 24, -7, 12, 14, -7, 12, -23, -7, 12, -15, -7, 12, -15, 9, 12, -24, 9, 12, -5, -7,
            12, 4, -7, 12, 4, 9, 12, -6, 9, 15, -33, -3, 14, -33, 6, 13, 31, 6, 12, 4, -7, 12, -5, -7, 11, 31, -3},
            {29, -1, -7, 4, -70, -14, 30, 70, -14, 9, 70, 1, 31, -70, 1},
            {17, 0, 55, 18, 0, 34, 18, 0, 38, 18, 0, 42, 18, 0, 50, 18, 0, 30, 18, 0, 26, 18, 0, 22, 18, 0, 46, 18, 0,
            18, 18, 0, 14, 18, 0, -50, 19, 0, -56, 18, 0, -46, 18, 0, -18, 18, 0, -42, 18, 0, -38, 18, 0, -34, 18, 0,
            10, 18, 0, -22, 18, 0, -26, 18, 0, -30, 18, 0, -14, 18, 0, -10, 18, 0, -6, 18, 0, -2, 18, 0, 2, 18, 0, 6},
            {32, 0, -1},
            {33, 92, 84, 34, 68, 84, 33, -4, 84, 33, 68, 37, 34, -4, 37, 34, 92, 37, 34, -28, 37, 34, -76, 37, 34, 20,
            84, 33, -52, 37, 34, -52, 84, 33, -76, 84, 33, -28, 84, 34, 44, 37, 33, 20, 37, 33, 44, 84, 33, 44, -34, 34,
            20, -34, 33, 20, -57, 34, 44, -57, 33, -28, -34, 33, -76, -34, 34, -52, -34, 33, -52, -57, 34, -76, -57, 34,
            -28, -57, 34, 92, -57, 34, -4, -57, 33, 68, -57, 34, 68, -34, 33, -4, -34, 33, 92, -34, 33, 44, 13, 34, 20,
            13, 33, 20, -10, 34, 44, -10, 33, -28, 13, 33, -76, 13, 34, -52, 13, 33, -52, -10, 34, -76, -10, 34, -28,
            -10, 34, 92, -10, 34, -4, -10, 33, 68, -10, 34, 68, 13, 33, -4, 13, 33, 92, 13, 33, 44, 60, 34, 20, 60, 33,
            -28, 60, 33, -76, 60, 34, -52, 60, 34, 68, 60, 33, -4, 60, 33, 92, 60}},
            {{35, 0, 0}, {36, 0, 0}, {37, 0, 0}, {38, 0, 0}, {38, 0, 0}, {39, 0, 0}, {40, 0, 0}, {41, -1, 0},
            {42, 0, 0}, {42, 0, 0}, {43, -1, 0}, {44, 0, 0}, {45, 0, 0}, {46, -1, 0}, {46, -1, 0}, {47, 0, 0},
            {47, 0, 0, 48, 1, 5}, {49, 0, 0}, {49, 0, 0, 50, -1, 4}, {49, 0, 0, 50, -1, 4}, {51, 0, 0}, {52, -1, 0},
            {53, 0, 0}, {54, 0, 0}, {54, 0, 0}},
            {{55, 0, 0}, {56, 0, 0}, {57, 0, 0}, {58, 0, 0}, {59, 0, 0}, {60, 0, 0}, {61, 0, 0}},
            {{62, -1, 0}, {63, -1, 0}, {64, -1, 0}, {65, -1, 0}, {66, -1, 0}, {67, -1, 0}, {68, -1, 0}},
            {{69, 0, 0}, {70, -1, 0}},
            {{71, 0, 0}, {72, 0, 0}, {73, 0, 0}, {74, 0, 0}, {75, 0, 0}, {76, 0, 0}, {77, 0, 0}, {78, 0, 0}, {79, 0, 0},
            {80, 0, 0}}, {{81, 0, 0}, {82, 0, 0}, {83, 0, 0}, {84, 0, 0}, {85, 0, 0}}},
            {{{86, 47, 53, 87, 66, 54, 88, -70, -48, 89, -25, -40, 90, -40, 25, 91, 48, -27, 92, 28, 54, 6, -70, -97, 6,
            -35, -97, 6, 70, -97, 6, 0, -97, 6, -71, -97, 6, 35, -97, 5, -2, -80, 4, -76, -80, 3, -76, -80, 2, -62, -80,
            1, 76, -80, 0, 59, -80, 8, 49, 93, 1, 29, 93, 7, -47, 93, 1, 5, 93, 9, 76, 92, 1, 76, 93, 93, -30, -60}},
            {{94, 62, -32, 95, -71, -48, 96, -6, -43, 97, -13, 14, 98, 14, 53, 99, -72, 58, 0, 59, -80, 1, 76, -80, 2,
            -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35, -97,
            6, -70, -97, 1, 76, 95, 9, 76, 94, 1, 5, 95, 7, -47, 95, 1, 29, 95, 8, 49, 95, 93, -72, -20}, {100, 0, 0},
            {4, 0, 0}, {30, 0, 0}, {31, 0, 0}, {9, 0, 0}},
            {{101, 165, -45, 95, -71, -48, 96, -6, -41, 102, -20, 0, 103, 20, 47, 99, -66, 49, 0, 59, -80, 1, 76, -80,
            2, -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35,
            -97, 6, -70, -97, 1, 76, 93, 9, 76, 92, 1, 5, 93, 7, -47, 93, 1, 29, 93, 8, 49, 93, 93, -71, -20}},
            {{104, 165, -49, 95, -70, -49, 105, 6, -49, 106, 0, -8, 107, 0, 52, 108, 165, 67, 0, 59, -80, 1, 76, -80, 2,
            -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35, -97,
            6, -70, -97, 1, 76, 93, 9, 76, 92, 1, 5, 93, 7, -47, 93, 1, 29, 93, 8, 49, 93, 93, -32, -65},
            {109, 0, 1, 30, 76, -60, 4, -76, -60, 110, -14, 42, 110, 12, 42, 110, 41, 42, 110, -44, 42, 111, 1, 59, 111,
            -47, 59, 111, 25, 59, 111, -23, 59, 111, 49, 59, 112, 79, 59, 113, 66, 66, 114, -65, 66, 115, -78, 59, 116,
            -47, 58, 116, -23, 58, 117, 0, 58, 116, 25, 58, 116, 49, 58}},
            {{118, 208, 16, 119, 151, -52, 0, 59, -80, 1, 76, -80, 2, -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6,
            35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35, -97, 6, -70, -97, 1, 76, 93, 9, 76, 92, 1, 5, 93, 7,
            -47, 93, 1, 29, 93, 8, 49, 93}},
            {{120, 0, -3, 121, 0, 13, 122, -24, -57, 0, 59, -80, 1, 76, -80, 2, -62, -80, 3, -76, -80, 4, -76, -80, 5,
            -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35, -97, 6, -70, -97, 1, 76, 93, 9, 76, 92, 1,
            5, 93, 7, -47, 93, 1, 29, 93, 8, 49, 93}, {123, 0, -6, 30, 64, -35, 4, -64, -35, 31, -64, 23, 9, 64, 23}},
            {{120, 0, -3, 124, -56, -53, 125, 0, -27, 126, 0, 70, 127, 24, -53, 128, -48, 21, 0, 59, -80, 1, 76, -80, 2,
            -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35, -97,
            6, -70, -97, 1, 76, 93, 128, 38, 21, 9, 76, 92, 1, 5, 93, 7, -47, 93, 1, 29, 93, 8, 49, 93, 10, -57, -53,
            10, 0, -27, 10, -1, 69, 17, 80, 45, 18, 80, 24, 18, 80, 28, 18, 80, 32, 18, 80, 40, 18, 80, 20, 18, 80, 16,
            18, 80, 12, 18, 80, 36, 18, 80, 8, 19, 80, -2, 18, 80, 4, 16, 80, -1, 18, -5, 4, 19, -5, -2, 18, -5, 8, 16,
            -5, -1, 18, -5, 36, 18, -5, 12, 18, -5, 16, 18, -5, 20, 18, -5, 40, 18, -5, 32, 18, -5, 28, 18, -5, 24, 17,
            -5, 45}}},
            {{{129, 66, 96, 130, 66, -87, 131, -50, -61, 132, 52, -57, 133, -1, 15, 134, 65, 99, 0, 59, -80, 1, 76, -80,
            2, -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71, -97, 6, 0, -97, 6, 70, -97, 6, -35,
            -97, 6, -70, -97, 1, 76, 93, 9, 76, 92, 1, 5, 93, 7, -47, 93, 1, 29, 93, 8, 49, 93},
            {135, 0, -40, 136, 1, 21, 137, -60, -37, 138, -14, -37, 137, 35, -38, 139, 123, -49, 140, 117, -78, 141,
            141, -81, 0, 59, -80, 1, 76, -80, 2, -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71,
            -97, 6, 0, -97, 6, 70, -97, 6, -35, -97, 6, -70, -97, 1, 76, 93, 9, 76, 92, 1, 5, 93, 7, -47, 93, 1, 29, 93,
            8, 49, 93}}},
            {{{142, -48, 92, 142, -24, 92, 143, 0, 93, 142, 24, 92, 142, 48, 92, 144, -19, 53, 145, -89, 34, 146, -100,
            28, 145, -89, 56, 147, 0, 90},
            {148, 61, -79, 145, 47, -102, 145, 47, -79, 149, 47, -52, 149, 74, -52, 145, 99, -102, 145, 99, -76, 149,
            51, -104, 149, 73, -104, 150, 31, -102, 151, 31, -55},
            {152, -36, -90, 116, -77, -91, 153, -30, -99, 153, -30, -95}, {154, 69, -39, 155, 53, -31},
            {145, -76, 34, 146, -87, 28, 145, -76, 56},
            {115, -79, 91, 114, -65, 98, 111, -47, 91, 113, 66, 98, 112, 79, 91, 111, 49, 91, 111, -23, 91, 111, 25, 91,
            111, 1, 91, 110, -44, 73, 110, 41, 73, 110, 12, 73, 110, -14, 73, 116, -47, 90, 116, -23, 90, 117, 0, 91,
            116, 25, 90, 116, 49, 90, 144, -20, 47, 145, -76, 29, 146, -87, 23, 145, -76, 56},
            {111, -76, -90, 156, -61, -91, 157, -48, -94, 158, -34, -94, 157, -16, -94, 158, -4, -94, 159, 14, -95, 116,
            -76, -91, 160, -28, -98, 160, -28, -91}}},
            {{{0, 59, -80, 1, 76, -80, 2, -62, -80, 3, -76, -80, 4, -76, -80, 5, -2, -80, 6, 35, -97, 6, -71, -97, 161,
            -15, 93, 6, 0, -97, 6, 70, -97, 6, -35, -97, 6, -70, -97, 162, 48, 93, 163, -72, 93, 161, 72, 93, 163, 16,
            93, 9, 76, 92, 162, 39, 93, 162, -48, 93, 162, -39, 93}}},
            {{{145, -75, 32, 164, 38, 19, 164, 32, 58, 164, -21, 58, 164, -48, 58, 164, 5, 58, 164, -72, 58, 164, -21,
            19, 164, 6, 19, 164, 32, 19, 164, -48, 19, 164, -75, 19, 111, -76, 3, 145, 91, 27, 145, -75, 23, 164, 61,
            19, 164, 55, 58, 164, 61, 58, 145, 87, 31, 116, -77, 2, 165, 81, 57, 166, -5, 38, 146, 81, 20, 145, 87, 22},
            {145, -75, 49, 165, 81, 75, 146, 81, 21, 164, 38, 19, 164, 32, 76, 164, -21, 76, 164, -48, 76, 164, 5, 76,
            164, -72, 76, 164, -21, 19, 164, 6, 19, 164, 32, 19, 164, -48, 19, 164, -75, 19, 111, -76, 3, 145, 91, 46,
            145, 91, 27, 145, -75, 22, 164, 61, 19, 164, 55, 76, 164, 61, 76, 145, 87, 23, 145, 87, 50, 116, -77, 2,
            167, -5, 47}}},
            {{{168, 0, -5}, {169, 0, 98, 170, 0, -99, 171, 0, 89}, {172, 29, -35, 173, 31, 65}, {174, -28, 14}}}};
    /**
     * Player whose stats, items (keyed by decimal id strings), stones (int arrays keyed the same
     * way) and task list every row builder and action here reads and changes.
     */
    public Player game;
    /**
     * Filled once by initSprites. Each key is String.valueOf(layer << 16 | group << 8 | part) and
     * each value an array of {type, x, y, width, height} rows, one per layout box in that part,
     * already placed on screen. getSprites hands out these arrays themselves, so writes into them
     * persist; the popups rely on this and set y and height before every use.
     */
    public Hashtable layoutCache;
    /**
     * Shared by every instance and by the static draw helpers; the index is spriteFrames[f][0].
     * Only slots 4 to 13 are loaded, and a failed load stops the remaining loads and leaves those
     * slots null.
     */
    public static Image[] images;
    /**
     * 100 selects the character menu and 101 the shop in onKey, refresh and paint; for any other
     * value they do nothing beyond the black backdrop. Being static, it is shared by every
     * instance.
     */
    public static byte mode;
    /**
     * 10 shows the top status screen driven by topCursor; -1 shows the panel chosen by panelState.
     */
    public byte subMode;
    /**
     * Panel shown when subMode is not 10: 0 equipment, 1 medicines and stones, 2 skills, 3 map, 4
     * tasks, 5 system. The top screen sets it to topCursor[0] - 5.
     */
    public byte panelState;
    /**
     * From here to unequipWarn these are popup flags of panels 0 to 2. While one is set,
     * handleEquipKey gives it the key before anything else in its panel, and drawMenu draws its
     * box on top.
     */
    public boolean shortcutPicker;
    public boolean shortcutConfirm;
    public boolean dropConfirm;
    public boolean dropRefused;
    public boolean shortcutMode;
    public boolean skillError;
    public boolean pendingSelect;
    public boolean levelTooLow;
    public boolean unequipConfirm;
    public boolean unequipWarn;
    /**
     * The shop handles keys only while this is 10, the value setMode(101, ...) gives it.
     */
    public byte tabState;
    public boolean buyConfirm;
    public boolean notEnoughMoney;
    public boolean sellConfirm;
    public boolean cannotSell;
    /**
     * In the forge tab this is true while up/down move a list and false while the step row (stone
     * slot, gold, item slot) takes the keys. drawList highlights a row only while it is true, and
     * switching shop tabs also needs it.
     */
    public boolean listFocus = true;
    /**
     * picking is set once a list row has been chosen for the forge and is waiting to be placed in
     * a slot; pickingStone tells whether that row came from the stone list or the equipment list.
     */
    public boolean pickingStone;
    public boolean picking = false;
    /**
     * Cursors come in two byte-array formats, built by setPagerFlat (three bytes) or initPager
     * (five bytes); the layouts are described at those methods. pagerKey and pagerMove change them
     * in place.
     */
    public byte[] topCursor;
    public byte[] shortcutCursor;
    public byte[] confirmCursor;
    /**
     * Button captions for the equipment popup: [0] on the left for confirmCursor 0, [1] beside it
     * for confirmCursor 1, and [2] right-aligned with no cursor position of its own.
     */
    public static final String[] buttonLabels;
    /**
     * Captions of the two buttons in the medicine popup, for confirmCursor 0 and 1.
     */
    public static final String[] actionLabels;
    public byte[] categoryCursor;
    public byte[] weaponCursor;
    public byte[] armorCursor;
    public byte[] bootsCursor;
    public byte[] ringCursor;
    public byte[] jadeCursor;
    public byte[] itemTabCursor;
    public byte[] medicineCursor;
    public byte[] itemStoneCursor;
    public byte[] skillCursor;
    public byte[] mapCursor;
    public byte[] taskCursor;
    public boolean detailOpen;
    public byte[] systemCursor;
    public byte[] soundCursor;
    public byte[] slotCursor;
    public byte[] tabCursor;
    public byte[] buyCursor;
    public byte[] sellCursor;
    public byte[] stoneListCursor;
    public byte[] stepCursor;
    /**
     * Entries 0 to 4 are chosen by Item.getSetSlot() and entry 5 starts the set-bonus line in the
     * equipment popup.
     */
    public final String[] bonusSlotLabels = {"\u7389\u4f69", "\u9774\u5b50", "\u6307\u73af", "\u6218\u7532", "\u6b66\u5668",
            "\u6fc0\u6d3b\u6761\u4ef6\uff1a"};
    /**
     * Maps item.setIndex to the GameData.suffix index shown in the set-bonus line: 0 to 4, 1 to 2,
     * 2 to 0, 3 to 1 and 4 to 3, so setIndex must lie in 0 to 4.
     */
    public final int[] generatingElement = {4, 2, 0, 1, 3};
    /**
     * Scratch text rebuilt on every paint: the selected row's description, then, once a popup has
     * been drawn, the last popup line.
     */
    public String detailText;
    /**
     * Money line shown in the shop. buildSellRows, finishForge and the forge back key rebuild it
     * from stats[12]; while gold is being set for the forge it shows the money left after that
     * gold.
     */
    public String goldText;
    /**
     * Indexed by categoryCursor[0] for the unequip prompt, so its order has to follow the slots
     * stats[22] to stats[26].
     */
    public static final String[] unequipPrompts;
    public static final String[] categoryLabels;
    /**
     * Six label/value lines for the top screen; entries 1 and 2 are also drawn in the item panel.
     */
    public String[] statusLines;
    public String levelText;
    public String[] attributeLines;
    public static final String[] equipSlotNames;
    public String weaponLine;
    public String armorLine;
    public String bootsLine;
    public String ringLine;
    public String jadeLine;
    /**
     * Every row array shares one layout: [0] is "<key> <name>", whose leading number parseIndex
     * reads back, [1] is the description, and any further columns (price, count, quantity) depend
     * on the list.
     */
    public String[][] weaponRows;
    public String[][] armorRows;
    public String[][] bootsRows;
    public String[][] ringRows;
    public String[][] jadeRows;
    public static final String[] itemTabLabels;
    private static final String[] levelLabels;
    public String[][] medicineRows;
    public String[][] itemStoneRows;
    private static final byte[] mapOrder;
    private static final short[][] mapNamePositions;
    public String[][] taskRows;
    public boolean inSaveMenu;
    public boolean overwriteConfirm;
    public boolean noSaveConfirm;
    public boolean loadConfirm;
    public boolean savingNow;
    public boolean loadingNow;
    public boolean emptySlotWarn;
    /**
     * Which of the two save slots hold data; refresh replaces it with GameCanvas.getSaveSlots().
     */
    public boolean[] slotUsed;
    public final String[] confirmTexts;
    public final String[] saveTexts;
    /**
     * Per slot: map name, level line and hh:mm:ss play time. refresh builds an entry only for a
     * used slot, so the entry of an empty slot stays null.
     */
    public String[][] saveSlotInfo;
    public boolean backToMain;
    public boolean skipNext;
    /**
     * Static so the setting survives across instances; the system panel flips it and then saves
     * the settings.
     */
    public static boolean musicOn;
    public String[] systemLabels;
    public String[] onOffLabels;
    private String exitPrompt;
    private boolean confirmExit;
    public boolean needRefresh;
    /**
     * Shop type taken from setMode(101, variant): 0 trades equipment and adds the forge tab, any
     * other value trades medicines.
     */
    public static byte menuKind;
    public static final String[] shopTabNames;
    public String[][] itemRows;
    public String[][] equipRows;
    public String[][] stoneRows;
    /**
     * [0] key of the chosen stone in game.stones or -1, [1] gold committed to the forge, changed
     * in steps of 1000, [2] key of the chosen item in game.items or -1.
     */
    public int[] forgeSlots;
    /**
     * Counts paints of the forge animation: set to 20 to start, decremented by every drawShop, and
     * finishForge runs on the paint that takes it from 2 to 1. Keys in the forge tab are ignored
     * while it is positive.
     */
    public int forgeTimer;
    public boolean forgeOk;
    public boolean forgeFail;
    public boolean noStone;
    public boolean noEquip;
    public boolean noWeapon;
    private static final String[] statLabels;
    /**
     * Animation frame carried between paints and advanced by GameData.drawAnimation in drawHero.
     */
    public int heroFrame;
    public int heroFrameCount;
    /**
     * Forge chance in percent, gold * 7 / 2000 + 10, capped at 100; reset to 0 whenever the forge
     * choices are cleared.
     */
    public int successChance;
    /**
     * Counter that makes the skill-panel arrow bob; drawMenu raises or lowers it on each draw of
     * the selected skill.
     */
    private int animTick;
    /**
     * drawHud compares lastHitCount with game.hitCount every frame; a change restarts
     * hitCountTimer at 40 frames of counter display.
     */
    private int lastHitCount;
    private int hitCountTimer;
    /**
     * Raised once per minimap draw; every fifth value nudges the exit arrows by one pixel.
     */
    private int blinkCount;
    /**
     * -1 holds the HUD still, 0 raises slideOffset by 4 per frame until 35, 1 lowers it by 3 per
     * frame until 0; both return to -1 at their end.
     */
    public int slideDir;
    /**
     * Vertical shift of the HUD: the shortcut bar moves down by it and the portrait moves up by
     * it.
     */
    public int slideOffset;

    static {
        buttonLabels = new String[]{"\u88c5\u5907", "\u6254\u6389", "\u8fd4\u56de"};
        actionLabels = new String[]{"\u5403\u6389", "\u5feb\u6377\u952e"};
        unequipPrompts = new String[]{"\u5378\u8f7d\u6b66\u5668\u5417\uff1f", "\u8131\u6389\u6218\u7532\u5417\uff1f",
                "\u8131\u6389\u9774\u5b50\u5417\uff1f", "\u53d6\u4e0b\u6307\u73af\u5417\uff1f",
                "\u53d6\u4e0b\u7389\u4f69\u5417\uff1f"};
        // Order matches panelState 0 to 5; drawMenu shows entries 0 to 2 in the left column and 3
        // to 5 in the right one.
        categoryLabels = new String[]{"\u88c5\u5907", "\u7269\u54c1", "\u6b66\u529f", "\u5730\u56fe", "\u4efb\u52a1",
                "\u7cfb\u7edf"};
        // Order matches categoryCursor, unequipPrompts and the equipped-item stats 22 to 26.
        equipSlotNames = new String[]{"\u6b66\u5668", "\u6218\u7532", "\u9774\u5b50", "\u6307\u73af", "\u7389\u4f69"};
        itemTabLabels = new String[]{"\u666e\u901a\u7269\u54c1", "\u77f3\u5934\u680f"};
        // [0] is shown when an item's required level is 0; [1] is shown followed by the required
        // level otherwise.
        levelLabels = new String[]{"\u65e0\u7b49\u7ea7\u9700\u6c42", "\u7b49\u7ea7\u9700\u6c42"};
        // This is an identity order, so map name j is drawn at mapNamePositions[j].
        mapOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
        // These are fixed screen coordinates for the map names on panel 3, one per mapOrder
        // entry.
        mapNamePositions = new short[][]{{100, 37}, {51, 37}, {1, 37}, {78, 57}, {39, 65}, {1, 85}, {24, 106}, {45, 127}, {10, 147},
                {50, 167}, {120, 149}, {111, 104}};
        // Indexed by tabCursor; drawShop shows only the first tabCursor[1] of them, so a medicine
        // shop shows two.
        shopTabNames = new String[]{"\u8d2d\u4e70", "\u51fa\u552e", "\u7194\u70bc"};
        // Entries 1 to 14 end in a space, which drawLabel uses to split the label from the value
        // appended after it; the stat drawn with each entry is fixed by buildStatusRows and
        // drawMenu.
        statLabels = new String[]{"\u8d75\u4e91", "\u7b49\u7ea7 ", "\u7ecf\u9a8c ", "\u751f\u547d ", "\u771f\u6c14 ",
                "\u653b\u51fb ", "\u95ea\u907f ", "\u91d1\u94b1 ", "\u529b\u91cf ", "\u8eab\u6cd5 ", "\u5185\u529f ",
                "\u5916\u529f ", "\u6f5c\u80fd ", "\u9632\u5fa1 ", "\u6280\u80fd ", ""};
    }

    /**
     * Fills image slots 4 to 13 one after another; any createImage failure propagates at once, so
     * the slots after it stay unloaded.
     */
    private static void loadImages(Image[] images) throws Exception {
        images[4] = Image.createImage("/UIres/ui2.png");
        images[5] = Image.createImage("/UIres/uitukuai.png");
        images[6] = Image.createImage("/UIres/daoju.png");
        images[7] = Image.createImage("/UIres/sum.png");
        images[8] = Image.createImage("/UIres/stone.png");
        images[9] = Image.createImage("/UIres/ui111.png");
        images[10] = Image.createImage("/UIres/ui2222.png");
        images[11] = Image.createImage("/UIres/shizi.png");
        images[12] = Image.createImage("/UIres/f1.png");
        images[13] = Image.createImage("/UIres/f4.png");
    }

    /**
     * Sets the fields that the constructor gives values, then builds images, layout boxes and
     * cursors. initSprites reads GameCanvas.centerX and centerY, so the canvas size has to be
     * known before construction.
     */
    public EquipmentMenu(Player game)
    {
        this.slotUsed = new boolean[]{true, false};
        this.confirmTexts = new String[]{"\u8981\u8986\u76d6\u5f53\u524d\u8bb0\u5f55\u5417\uff1f", "\u4fdd\u5b58\u5417\uff1f"};
        this.saveTexts = new String[]{"\u4fdd\u5b58\u4e2d\u2026\u2026", "\u8bfb\u53d6\u4e2d\u2026\u2026"};
        this.skipNext = false;
        this.systemLabels = new String[]{"\u58f0\u97f3", "\u8bb0\u5fc6", "\u9000\u51fa", "\u8bb0\u5f55\u8bfb\u53d6\uff1a"};
        this.onOffLabels = new String[]{"\u5f00\u542f", "\u5173\u95ed"};
        this.exitPrompt = "\u9000\u51fa\u5e76\u8fd4\u56de\u4e3b\u83dc\u5355\uff1f";
        this.itemRows = new String[][]{{"\u5546\u5e97\u7684 \u88c5\u5907\u7684\u8be6\u7ec6\u4fe1\u606f"}};
        this.equipRows = new String[][]{{"\u4eba\u7269\u53e3\u888b\u4e2d\u88c5\u5907\u7684\u8be6\u7ec6\u4fe1\u606f"}};
        this.stoneRows = new String[][]{{"\u77f3\u5934"}};
        // Empty forge: no stone, no gold, no item. setMode, finishForge and the forge back key
        // restore the same three values.
        this.forgeSlots = new int[]{-1, 0, -1};
        this.forgeTimer = 0;
        this.heroFrame = 0;
        this.successChance = 0;
        // The HUD starts still, with slideOffset at 0 so both the shortcut bar and the portrait
        // show.
        this.slideDir = -1;
        this.game = game;
        init();
    }

    private void init() {
        initImages();
        initSprites();
        initData();
    }

    /**
     * Replaces the static images array on every construction, so all instances share the set
     * loaded last; any load exception is swallowed.
     */
    private static void initImages() {
        images = new Image[14];
        try {
            loadImages(images);
        } catch (Exception e) {
        }
    }

    // Resolves the layout boxes (frames with a negative image) into screen rectangles, keyed by layout path.
    private void initSprites() {
        layoutCache = new Hashtable();
        // Maps a frame index, as a string, to its row for every frame whose image is negative;
        // only these frames become layout rectangles.
        Hashtable boxFrames = new Hashtable();
        for (int i = 0; i < spriteFrames.length; i++) {
            if (spriteFrames[i][0] < 0) {
                boxFrames.put(String.valueOf(i), spriteFrames[i]);
            }
        }
        // Without box frames there is nothing to place, and layoutCache stays empty.
        if (boxFrames.size() == 0) {
            return;
        }
        for (int i = 0; i < layoutData.length; i++) {
            for (int j = 0; j < layoutData[i].length; j++) {
                for (int k = 0; k < layoutData[i][j].length; k++) {
                    Vector boxes = new Vector();
                    // Each part is a flat run of {frame, dx, dy} triples.
                    int count = layoutData[i][j][k].length / 3;
                    if (count == 0) {
                        count = 1;
                    }
                    for (int m = 0; m < count; m++) {
                        String key = String.valueOf(layoutData[i][j][k][m * 3]);
                        if (boxFrames.containsKey(key)) {
                            short[] frame = (short[]) boxFrames.get(key);
                            short type = frame[0];
                            // Box frames keep width and height at indices 4 and 5, one place later
                            // than drawn frames. Example for part (0,0,12): frame 29 is
                            // {-1,0,0,0,160,35} at offset (-1,-7), so its box is 160 by 35 with
                            // top-left x = -1 - 80 + centerX and y = -7 - 17 + centerY;
                            // drawMessage uses it as the message box.
                            short width = frame[4];
                            short height = frame[5];
                            short dx = layoutData[i][j][k][m * 3 + 1];
                            short dy = layoutData[i][j][k][m * 3 + 2];
                            // Offsets locate the box centre relative to the screen centre, so
                            // subtracting half the size gives the top-left corner; >> 1 rounds odd
                            // sizes down.
                            int x = dx - (width >> 1) + GameCanvas.centerX;
                            int y = dy - (height >> 1) + GameCanvas.centerY;
                            // Rows are stored as {type, x, y, width, height} and callers read
                            // box[1] to box[4]. Drawn frames in the same part are skipped, so box
                            // indices count boxes only, in triple order.
                            boxes.addElement(new int[] { type, x, y, width, height });
                        }
                    }
                    if (boxes.size() != 0) {
                        int[][] entries = new int[boxes.size()][5];
                        boxes.copyInto(entries);
                        // The key packs layer, group and part into one int written in decimal,
                        // e.g. layer 1, group 3, part 1 gives 65536 + 768 + 1 = 66305. A part
                        // without boxes gets no entry.
                        layoutCache.put(String.valueOf(i << 16 | j << 8 | k), entries);
                    }
                }
            }
        }
    }

    private void initData() {
        initMenuCursors();
        initListCursors();
    }

    /**
     * Returns the cached box array itself, not a copy, or null when the part has no boxes.
     */
    public final int[][] getSprites(int layer, int group, int part) {
        return (int[][]) layoutCache.get(String.valueOf(layer << 16 | group << 8 | part));
    }

    /**
     * Shop cursors: tabCursor over three horizontal tabs (setMode trims it to two for medicine
     * shops), the buy, sale and stone lists in pages of 6 starting empty, and stepCursor over the
     * three horizontal forge steps.
     */
    private void initListCursors() {
        tabCursor = new byte[3];
        setPagerFlat(tabCursor, 3, 0);
        buyCursor = new byte[5];
        initPager(buyCursor, 0, 6);
        sellCursor = new byte[5];
        initPager(sellCursor, 0, 6);
        stoneListCursor = new byte[5];
        initPager(stoneListCursor, 0, 6);
        stepCursor = new byte[3];
        setPagerFlat(stepCursor, 3, 0);
    }

    /**
     * Equipment, medicine and stone lists start empty with 3 rows per page and the task list with
     * 6 per page; refresh fills in their counts later.
     */
    private void initMenuCursors() {
        topCursor = new byte[3];
        // topCursor covers 11 vertical entries: stat rows 0 to 4, then 6 panel entries from 5.
        setPagerFlat(topCursor, 11, 1);
        shortcutCursor = new byte[3];
        // shortcutCursor spans the 5 shortcut slots; the pickers keep it on 0 and 1 or on 3 and 4.
        setPagerFlat(shortcutCursor, 5, 0);
        categoryCursor = new byte[3];
        setPagerFlat(categoryCursor, 5, 0);
        // Horizontal over the two buttons of the equipment and medicine popups.
        confirmCursor = new byte[3];
        setPagerFlat(confirmCursor, 2, 0);
        weaponCursor = new byte[5];
        initPager(weaponCursor, 0, 3);
        armorCursor = new byte[5];
        initPager(armorCursor, 0, 3);
        bootsCursor = new byte[5];
        initPager(bootsCursor, 0, 3);
        ringCursor = new byte[5];
        initPager(ringCursor, 0, 3);
        jadeCursor = new byte[5];
        initPager(jadeCursor, 0, 3);
        itemTabCursor = new byte[3];
        setPagerFlat(itemTabCursor, 2, 0);
        medicineCursor = new byte[5];
        initPager(medicineCursor, 0, 3);
        itemStoneCursor = new byte[5];
        initPager(itemStoneCursor, 0, 3);
        skillCursor = new byte[3];
        // skillCursor spans the 7 skills, ids 2 to 8.
        setPagerFlat(skillCursor, 7, 0);
        mapCursor = new byte[3];
        // mapCursor counts the 12 map entries of mapOrder.
        setPagerFlat(mapCursor, mapOrder.length, 1);
        taskCursor = new byte[5];
        initPager(taskCursor, 0, 6);
        // Horizontal over the two save slots; handleSaveKey passes slotCursor[0] + 1 as the slot
        // number.
        slotCursor = new byte[3];
        setPagerFlat(slotCursor, 2, 0);
        systemCursor = new byte[3];
        // systemCursor covers the system panel rows: 0 toggles music, 1 saves or loads, 2 asks to
        // exit.
        setPagerFlat(systemCursor, 3, 1);
        // Horizontal: 0 switches music on, 1 switches it off.
        soundCursor = new byte[3];
        setPagerFlat(soundCursor, 2, 0);
    }

    /**
     * Switches to one of the two menus and resets it. For 100, variant 0 opens the top screen with
     * the full system panel, variant 1 opens the system panel on the save/load row in load mode,
     * and variant 2 opens the system panel with backToMain set. For 101 the variant becomes
     * menuKind. refresh runs last in every case so the first paint has fresh rows.
     */
    public final void setMode(int newMode, int variant) {
        mode = (byte) newMode;
        switch (newMode) {
            case 100:
                backToMain = false;
                systemCursor[0] = 0;
                // systemCursor[1] is the row count. It is 3 normally and 2 with variant 2, where
                // the exit row cannot be reached.
                systemCursor[1] = 3;
                // Variant 0 opens the top screen and sets inSaveMenu, which makes refresh rebuild
                // every list and lets the system panel offer sound, save and exit.
                if (variant == 0) {
                    subMode = 10;
                    inSaveMenu = true;
                    break;
                }
                // Variant 1 goes straight to panel 5 on row 1 with inSaveMenu false, so
                // handleSaveKey loads instead of saving and back from the slots returns 2.
                if (variant == 1) {
                    subMode = -1;
                    panelState = 5;
                    systemCursor[0] = 1;
                    inSaveMenu = false;
                    break;
                }
                // Variant 2 opens panel 5 on the sound row with only two rows and leaves
                // inSaveMenu as it was; with backToMain set, back returns 2 instead of going to
                // the top screen.
                if (variant == 2) {
                    subMode = -1;
                    panelState = 5;
                    backToMain = true;
                    systemCursor[0] = 0;
                    systemCursor[1] = 2;
                }
                break;
            case 101:
                tabState = 10;
                menuKind = (byte) variant;
                // needRefresh makes the next character-menu refresh move its list cursors back to
                // the first row, since buying and selling change the items behind them.
                needRefresh = true;
                tabCursor[0] = 0;
                // menuKind 0 sells equipment and gets three tabs, the third being the forge, which
                // opens with no choices, as the forge list's back leaves it. Any other value sells
                // medicines with two tabs.
                if (menuKind == 0) {
                    tabCursor[1] = 3;
                    stepCursor[0] = 0;
                    successChance = 0;
                    forgeSlots[0] = -1;
                    forgeSlots[1] = 0;
                    forgeSlots[2] = -1;
                } else {
                    tabCursor[1] = 2;
                }
                // Rows are built before the pagers so initPager gets the real counts; refresh
                // builds the sale rows again and also sizes stoneListCursor.
                buildItemRows();
                buildSellRows();
                initPager(buyCursor, itemRows.length, 6);
                initPager(sellCursor, equipRows.length, 6);
                break;
            default:
                break;
        }
        refresh();
    }

    /**
     * Rebuilds the strings the current mode draws and fits the cursors to the new list sizes
     * through setPagerCount. It follows every change to items, stones, money or stats so the next
     * paint matches the player.
     */
    private void refresh() {
        switch (mode) {
            case 100:
                {
                    if (inSaveMenu) {
                        // The lists are rebuilt only for the full menu; the save/load-only entries
                        // do not draw them.
                        buildStatusRows();
                        setPagerCount(weaponCursor, weaponRows.length);
                        setPagerCount(armorCursor, armorRows.length);
                        setPagerCount(bootsCursor, bootsRows.length);
                        setPagerCount(ringCursor, ringRows.length);
                        setPagerCount(jadeCursor, jadeRows.length);
                        setPagerCount(medicineCursor, medicineRows.length);
                        setPagerCount(itemStoneCursor, itemStoneRows.length);
                        setPagerCount(taskCursor, taskRows.length);
                        // After a shop visit the list cursors start again at the first row, since
                        // their old positions may now point at other items.
                        if (needRefresh) {
                            initPager(weaponCursor, weaponRows.length, 3);
                            initPager(armorCursor, armorRows.length, 3);
                            initPager(bootsCursor, bootsRows.length, 3);
                            initPager(ringCursor, ringRows.length, 3);
                            initPager(jadeCursor, jadeRows.length, 3);
                            initPager(medicineCursor, medicineRows.length, 3);
                            initPager(itemStoneCursor, itemStoneRows.length, 3);
                            needRefresh = false;
                        }
                    }
                    // Slot summaries are read from the saved bytes on every refresh in mode 100,
                    // which includes the one right after saving.
                    slotUsed = GameCanvas.getSaveSlots();
                    saveSlotInfo = new String[2][];
                    int playTicks = 0;
                    byte mapId = 0;
                    int level = 0;
                    for (int slot = 0; slot < 2; slot++) {
                        if (slotUsed[slot]) {
                            ByteArrayInputStream byteStream = new ByteArrayInputStream(GameCanvas.saveData[slot]);
                            DataInputStream dataStream = new DataInputStream(byteStream);
                            // Save header: play time in 40 ms ticks, map, 11 skipped bytes, level.
                            try {
                                playTicks = dataStream.readInt();
                                mapId = dataStream.readByte();
                                dataStream.skip(11L);
                                level = dataStream.readInt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Example: 12345 ticks give 12345 * 40 / 1000 = 493 seconds, so hours
                            // 0, minutes 8 and seconds 13, shown as 00:08:13 with two-digit zero
                            // padding.
                            int seconds = playTicks * 40 / 1000;
                            int hours = seconds / 3600;
                            int minutes = seconds % 3600 / 60;
                            int secs = seconds % 60;
                            // mapId indexes GameData.mapNames directly, so the saved byte has to
                            // be a valid map index.
                            saveSlotInfo[slot] = new String[] { GameData.mapNames[mapId],
                                    "\u7b49\u7ea7\uff1a" + String.valueOf(level),
                                    GameData.formatNumber(hours, 10, 2, '0') + ":"
                                    + GameData.formatNumber(minutes, 10, 2, '0') + ":"
                                    + GameData.formatNumber(secs, 10, 2, '0') };
                        }
                    }
                    return;
                }
            case 101:
                // Only the sale and stone rows change while shopping; the buy list keeps its
                // random suffixes until setMode(101, ...) runs again.
                buildSellRows();
                setPagerCount(buyCursor, itemRows.length);
                setPagerCount(sellCursor, equipRows.length);
                setPagerCount(stoneListCursor, stoneRows.length);
                break;
            default:
                break;
        }
    }

    /**
     * Builds equipRows (what can be sold), stoneRows (stones for the forge) and the money line.
     * The equipment shop lists every owned item not worn in any of the five slots at half of
     * equipmentPrice(iconId) with quantity 1; the medicine shop lists each medicine whose count is
     * above 0 at half price with its count. Halving rounds down, so a price of 75 pays 37.
     */
    private void buildSellRows() {
        Vector sellVector = new Vector();
        Vector stoneVector = new Vector();
        if (menuKind == 0) {
            Enumeration keys = game.items.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                Item item = (Item) game.items.get(key);
                // Keys of game.items are decimal ids; comparing them with stats[22] to stats[26]
                // keeps worn items out of the sale list, so sellRow, which only gets ids from
                // these rows, cannot sell a worn item.
                int index = Integer.parseInt(key);
                if (index != game.stats[22] && index != game.stats[23] && index != game.stats[24]
                        && index != game.stats[25] && index != game.stats[26]) {
                    Vector row = new Vector();
                    row.addElement(key + " " + item.getName());
                    row.addElement(item.getDescription());
                    // Column [2] is the price and [3] the quantity; drawList style 3 prints them
                    // as quantity, then price.
                    row.addElement(" " + String.valueOf(GameData.equipmentPrice(item.iconId) / 2));
                    row.addElement(" 1");
                    sellVector.addElement(row);
                }
            }
        } else {
            for (int i = 0; i < GameData.medicines.length; i++) {
                if (GameData.medicineCount(i) > 0) {
                    Vector row = new Vector();
                    row.addElement(String.valueOf(i) + " " + GameData.medicineName(i));
                    row.addElement(GameData.medicineDescription(i));
                    row.addElement(" " + String.valueOf(GameData.medicinePrice(i) / 2));
                    row.addElement(" " + GameData.medicineCount(i));
                    sellVector.addElement(row);
                }
            }
        }
        Enumeration stoneKeys = game.stones.keys();
        while (stoneKeys.hasMoreElements()) {
            String key = (String) stoneKeys.nextElement();
            int[] stone = (int[]) game.stones.get(key);
            Vector row = new Vector();
            // Each stone is an int array: [0] its kind, which picks the name at stoneTexts[2 *
            // kind] and the description at 2 * kind + 1, [1] its value, and [2] onward attribute
            // ids or -1. The row shows the first attribute name followed by the value.
            row.addElement(key + " " + GameData.stoneTexts[stone[0] << 1] + "(" + GameData.attributeNames[stone[2]] + stone[1] + ")");
            row.addElement(GameData.stoneTexts[(stone[0] << 1) + 1]);
            // A blank third column makes drawList style 0 append only a space after the name.
            row.addElement(" ");
            stoneVector.addElement(row);
        }
        // toRows empties both vectors after copying them.
        equipRows = toRows(sellVector);
        stoneRows = toRows(stoneVector);
        goldText = game.stats[12] + "\u91d1\u94b1\uff1a(\u6587)".substring(3);
    }

    // Shop goods: equipment with a random suffix, or medicines.
    private void buildItemRows() {
        Vector equipVector = new Vector();
        if (menuKind == 0) {
            for (int i = 0; i < GameData.equipment.length; i++) {
                // Every fifth equipment entry, indices 4, 9, 14 and so on, is left out of the
                // shop.
                if (i % 5 != 4) {
                    Vector row = new Vector();
                    // The suffix must stay 3 characters long, because buyGoods reads it back as
                    // the last 3 characters of the row.
                    row.addElement(String.valueOf(i) + " " + GameData.equipmentName(i) + GameData.suffix(Math.abs(Entity.random.nextInt()) % 5));
                    row.addElement(GameData.equipmentDescription(i));
                    // Buy rows have three columns, so drawList style 0 shows the price right after
                    // the name.
                    row.addElement(" " + GameData.equipmentPrice(i));
                    equipVector.addElement(row);
                }
            }
        } else {
            for (int i = 0; i < GameData.medicines.length; i++) {
                Vector row = new Vector();
                row.addElement(String.valueOf(i) + " " + GameData.medicineName(i));
                row.addElement(GameData.medicineDescription(i));
                row.addElement(" " + GameData.medicinePrice(i));
                equipVector.addElement(row);
            }
        }
        itemRows = toRows(equipVector);
    }

    /**
     * Builds every string the character menu draws: the level text, six status lines, five
     * attribute lines, one slot line per equipment slot, the five equipment lists, the medicine
     * and stone lists, and the task list.
     */
    private void buildStatusRows() {
        Vector equipVector = new Vector();
        Vector armorVector = new Vector();
        Vector bootsVector = new Vector();
        Vector medicineVector = new Vector();
        Vector stoneVector = new Vector();
        Vector ringVector = new Vector();
        Vector jadeVector = new Vector();

        levelText = statLabels[1] + game.stats[2];

        statusLines = new String[6];
        // statusLines[1] and [2] hold stats[5]/stats[7] and stats[6]/stats[8], the same pairs
        // drawHud turns into bars; the item panel marks one of them for medicine types 5 and 6.
        statusLines[0] = statLabels[2] + game.stats[11] + "/" + game.stats[21];
        statusLines[1] = statLabels[3] + game.stats[5] + "/" + game.stats[7];
        statusLines[2] = statLabels[4] + game.stats[6] + "/" + game.stats[8];
        statusLines[3] = statLabels[5] + game.stats[9];
        statusLines[4] = statLabels[13] + game.stats[10];
        statusLines[5] = statLabels[7] + game.stats[12];

        // attributeLines follow topCursor rows 0 to 4: row 0 shows stats[17], 1 stats[18], 2
        // stats[19], 3 stats[20] and 4 the unspent points in stats[15].
        equipVector.addElement(statLabels[8] + game.stats[17]);
        equipVector.addElement(statLabels[9] + game.stats[18]);
        equipVector.addElement(statLabels[10] + game.stats[19]);
        equipVector.addElement(statLabels[11] + game.stats[20]);
        equipVector.addElement(statLabels[12] + game.stats[15]);
        attributeLines = toArray(equipVector);

        // The vector is reused for weapon rows; without clearing it, toRows would meet the
        // attribute strings and fail when casting them to Vector.
        equipVector.removeAllElements();

        // A null from getItem is shown as a blank name after the slot label.
        Item weapon = game.getItem(game.stats[22]);
        weaponLine = equipSlotNames[0] + "\uff1a" + (weapon != null ? weapon.getName() : " ");
        Item armor = game.getItem(game.stats[23]);
        armorLine = equipSlotNames[1] + "\uff1a" + (armor != null ? armor.getName() : " ");
        Item boots = game.getItem(game.stats[24]);
        bootsLine = equipSlotNames[2] + "\uff1a" + (boots != null ? boots.getName() : " ");
        Item ring = game.getItem(game.stats[25]);
        ringLine = equipSlotNames[3] + "\uff1a" + (ring != null ? ring.getName() : " ");
        Item jade = game.getItem(game.stats[26]);
        jadeLine = equipSlotNames[4] + "\uff1a" + (jade != null ? jade.getName() : " ");

        Enumeration keys = game.items.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            Item item = (Item) game.items.get(key);
            int index = Integer.parseInt(key);
            Vector row = new Vector();

            // Worn items stay in their list with an extra marker after the name, so they can still
            // be selected for unequipping or refused for dropping.
            if (index != game.stats[22] && index != game.stats[23] && index != game.stats[24]
                    && index != game.stats[25] && index != game.stats[26]) {
                row.addElement(key + " " + item.getName());
            } else {
                row.addElement(key + " " + item.getName() + "\u5df2\u7a7f");
            }
            row.addElement(item.getDescription());
            // isType 0 to 4 sort items into the five lists in categoryCursor order; an item of
            // none of these types is listed nowhere.
            if (item.isType((byte) 0)) {
                equipVector.addElement(row);
                continue;
            }
            if (item.isType((byte) 1)) {
                armorVector.addElement(row);
                continue;
            }
            if (item.isType((byte) 2)) {
                bootsVector.addElement(row);
                continue;
            }
            if (item.isType((byte) 3)) {
                ringVector.addElement(row);
                continue;
            }
            if (item.isType((byte) 4)) {
                jadeVector.addElement(row);
            }
        }

        // Medicines are listed by index with their current count, and a count of 0 leaves the
        // medicine out.
        for (int m = 0; m < GameData.medicines.length; m++) {
            if (GameData.medicineCount(m) > 0) {
                Vector row = new Vector();
                row.addElement(String.valueOf(m) + " " + GameData.medicineName(m));
                row.addElement(GameData.medicineDescription(m));
                row.addElement(" " + GameData.medicineCount(m));
                medicineVector.addElement(row);
            }
        }
        Enumeration stoneKeys = game.stones.keys();
        while (stoneKeys.hasMoreElements()) {
            String key = (String) stoneKeys.nextElement();
            int[] stone = (int[]) game.stones.get(key);
            Vector row = new Vector();
            row.addElement(key + " " + GameData.stoneTexts[stone[0] << 1]);
            row.addElement(GameData.stoneTexts[(stone[0] << 1) + 1]);
            stoneVector.addElement(row);
        }

        weaponRows = toRows(equipVector);
        armorRows = toRows(armorVector);
        bootsRows = toRows(bootsVector);
        ringRows = toRows(ringVector);
        jadeRows = toRows(jadeVector);
        medicineRows = toRows(medicineVector);
        itemStoneRows = toRows(stoneVector);

        Vector taskVector = new Vector();
        // game.tasks holds task ids as strings. Each row shows the name, the main-line marker for
        // ids 0 to 4, and either the done marker or, for task 1 only, its progress out of 3.
        for (int m = 0; m < game.tasks.size(); m++) {
            int taskId = Integer.parseInt((String) game.tasks.elementAt(m));
            Vector row = new Vector();
            row.addElement(String.valueOf(taskId) + " " + GameData.taskName(taskId) + mainLineSuffix(taskId)
                    + (GameData.isTaskDone(taskId) ? "(\u5b8c\u6210)" : progressSuffix(taskId)));
            row.addElement(GameData.taskDescription(taskId));
            taskVector.addElement(row);
        }
        taskRows = toRows(taskVector);
    }

    /**
     * Returns the marker for task ids 0 to 4 and an empty string for all others; drawList uses the
     * empty check to colour main-line tasks green.
     */
    private static String mainLineSuffix(int taskId) {
        if (taskId != 0 && taskId != 1 && taskId != 2 && taskId != 3 && taskId != 4) {
            return "";
        }
        return "-\u4e3b\u7ebf";
    }

    /**
     * Only task 1 shows progress, e.g. " 2/3" while GameData.taskProgress is 2.
     */
    private static String progressSuffix(int taskId) {
        if (taskId == 1) {
            return " " + GameData.taskProgress + "/3";
        }
        return "";
    }

    /**
     * Changes panelState only in mode 100.
     */
    private void setPanel(byte panel) {
        switch (mode) {
            case 100:
                panelState = panel;
                break;
            default:
                break;
        }
    }

    /**
     * Sends a key to the current menu. Returns 0 to stay, 1 when back leaves the top screen or the
     * shop, 2 when the system panel leaves (exit confirmed, or back with backToMain set or in load
     * mode), and 3 after a game has been loaded.
     */
    public final int onKey(int key) {
        int result = 0;
        switch (mode) {
            case 100:
                result = handleEquipKey(key);
                break;
            case 101:
                result = handleTabKey(key);
                break;
            default:
                break;
        }
        return result;
    }

    private void raiseStrength() {
        // Raises stats[17] and stats[9] one for one. No updateStats call follows here, unlike in
        // raiseOuterPower and raiseInnerPower.
        game.stats[17]++;
        game.stats[9]++;
    }

    /**
     * Raises stats[18] by one, then adds the new stats[18] / 20 to stats[28]: going from 19 to 20
     * adds 1, 39 to 40 adds 2, and any value below 20 adds nothing.
     */
    private void raiseAgility() {
        game.stats[18]++;
        game.stats[28] += game.stats[18] / 20;
    }

    /**
     * Each point of stats[20] also adds 8 to stats[7], the maximum paired with stats[5];
     * updateStats runs afterwards.
     */
    private void raiseOuterPower() {
        game.stats[20]++;
        game.stats[7] += 8;
        game.updateStats();
    }

    /**
     * Each point of stats[19] also adds 4 to stats[8], the maximum paired with stats[6];
     * updateStats runs afterwards.
     */
    private void raiseInnerPower() {
        game.stats[19]++;
        game.stats[8] += 4;
        game.updateStats();
    }

    /**
     * Hands the skill id, 2 to 8, to the player when a skill point is spent.
     */
    private void useSkill(int skill) {
        game.useSkill(skill);
    }

    /**
     * Key handler for mode 100. On the top screen it moves topCursor, spends attribute points or
     * opens a panel; otherwise it dispatches on panelState. In each panel the open popups are
     * checked first in a fixed order and the first one set consumes the key, so only the topmost
     * dialog reacts.
     */
    private int handleEquipKey(int key) {
        if (subMode == 10) {
            // pagerKey reports select as -1 and back as -2.
            int result = pagerKey(topCursor, key);
            if (key == 3 || key == 4) {
                // topCursor is vertical, so pagerKey ignores keys 3 and 4. This jump is the only
                // way between the two panel columns: entries 5 to 7 pair with 8 to 10 (5 with 8, 6
                // with 9, 7 with 10), matching how drawMenu highlights the category panels. Both
                // keys jump to the other column whatever their direction, and entries 0 to 4 are
                // not affected.
                if (topCursor[0] >= 5 && topCursor[0] <= 7) {
                    topCursor[0] += 3;
                } else if (topCursor[0] >= 8 && topCursor[0] <= 10) {
                    topCursor[0] -= 3;
                }
            }
            if (result == -1) {
                // Points in stats[15] can be spent only on rows 0 to 3; row 4 displays stats[15]
                // itself. Each case raises the stat shown on its row: row 0 stats[17], row 1
                // stats[18], row 2 stats[19] through raiseInnerPower, row 3 stats[20] through
                // raiseOuterPower. The point is taken after the boost, then refresh rebuilds the
                // labels.
                if (game.stats[15] > 0 && topCursor[0] <= 3) {
                    switch (topCursor[0]) {
                        case 0:
                            raiseStrength();
                            break;
                        case 1:
                            raiseAgility();
                            break;
                        case 2:
                            raiseInnerPower();
                            break;
                        case 3:
                            raiseOuterPower();
                            break;
                        default:
                            break;
                    }
                    game.stats[15]--;
                    refresh();
                }
                // Rows 5 to 10 open panels 0 to 5; rows 0 to 4 never leave the top screen.
                if (topCursor[0] >= 5) {
                    subMode = -1;
                    setPanel((byte) (topCursor[0] - 5));
                }
            } else if (result == -2) {
                // Back on the top screen hands 1 to the caller.
                return 1;
            }
        } else {
            switch (panelState) {
                // Equipment panel, in checking order: dropRefused, unequipWarn, unequipConfirm,
                // levelTooLow, dropConfirm, the equip/drop popup, then list and slot-tab movement.
                case 0:
                    {
                        if (dropRefused) {
                            // Message boxes close on any key except -128, so a -128 key leaves
                            // them open.
                            if (key != -128) {
                                dropRefused = false;
                            }
                            return 0;
                        }
                        if (unequipWarn) {
                            if (key != -128) {
                                unequipWarn = false;
                            }
                            return 0;
                        }
                        if (unequipConfirm) {
                            // Select keys 5, 6 and 53 confirm and 7 cancels; any other key is
                            // ignored and the prompt stays open.
                            if (key != 6 && key != 53 && key != 5) {
                                if (key == 7) {
                                    unequipConfirm = false;
                                }
                                return 0;
                            }
                            // Takes off whatever is worn in the slot under categoryCursor; the
                            // prompt only opens when that slot holds an item.
                            switch (categoryCursor[0]) {
                                case 0:
                                    game.setEquipped(game.stats[22], false);
                                    refresh();
                                    break;
                                case 1:
                                    game.setEquipped(game.stats[23], false);
                                    refresh();
                                    break;
                                case 2:
                                    game.setEquipped(game.stats[24], false);
                                    refresh();
                                    break;
                                case 3:
                                    game.setEquipped(game.stats[25], false);
                                    refresh();
                                    break;
                                case 4:
                                    game.setEquipped(game.stats[26], false);
                                    refresh();
                                    break;
                                default:
                                    break;
                            }
                            unequipConfirm = false;
                            return 0;
                        }
                        if (levelTooLow) {
                            if (key != -128) {
                                levelTooLow = false;
                            }
                            return 0;
                        }
                        if (dropConfirm) {
                            if (key != 5 && key != 6 && key != 53) {
                                if (key == 7) {
                                    dropConfirm = false;
                                }
                                return 0;
                            }
                            // The item to drop is the row under the current slot's list cursor;
                            // parseIndex reads its key from the row's leading number.
                            int index = 0;
                            switch (categoryCursor[0]) {
                                case 0:
                                    index = parseIndex(weaponRows[pagerOffset(weaponCursor)][0]);
                                    break;
                                case 1:
                                    index = parseIndex(armorRows[pagerOffset(armorCursor)][0]);
                                    break;
                                case 2:
                                    index = parseIndex(bootsRows[pagerOffset(bootsCursor)][0]);
                                    break;
                                case 3:
                                    index = parseIndex(ringRows[pagerOffset(ringCursor)][0]);
                                    break;
                                case 4:
                                    index = parseIndex(jadeRows[pagerOffset(jadeCursor)][0]);
                                    break;
                                default:
                                    break;
                            }
                            // stats[22] to stats[26] hold the item keys equipped in the five
                            // slots, or -1 when a slot is empty. An equipped item is never removed
                            // here; the dropRefused message is shown instead.
                            if (index != game.stats[22] && index != game.stats[23] && index != game.stats[24]
                                    && index != game.stats[25] && index != game.stats[26]) {
                                game.items.remove(String.valueOf(index));
                                refresh();
                            } else {
                                dropRefused = true;
                            }
                            dropConfirm = false;
                            return 0;
                        }
                        // pendingSelect is the popup opened by select on a non-empty list;
                        // confirmCursor chooses between equipping and dropping.
                        int index = 0;
                        if (pendingSelect) {
                            int result;
                            if ((result = pagerKey(confirmCursor, key)) == -1) {
                                if (confirmCursor[0] == 0) {
                                    switch (categoryCursor[0]) {
                                        case 0:
                                            index = parseIndex(weaponRows[pagerOffset(weaponCursor)][0]);
                                            break;
                                        case 1:
                                            index = parseIndex(armorRows[pagerOffset(armorCursor)][0]);
                                            break;
                                        case 2:
                                            index = parseIndex(bootsRows[pagerOffset(bootsCursor)][0]);
                                            break;
                                        case 3:
                                            index = parseIndex(ringRows[pagerOffset(ringCursor)][0]);
                                            break;
                                        case 4:
                                            index = parseIndex(jadeRows[pagerOffset(jadeCursor)][0]);
                                            break;
                                        default:
                                            break;
                                    }
                                    // canEquip gets stats[2]; when it refuses, the levelTooLow
                                    // message replaces the popup and nothing is worn.
                                    if (!game.getItem(index).canEquip(game.stats[2])) {
                                        levelTooLow = true;
                                        pendingSelect = false;
                                        return 0;
                                    }
                                    equipItem(game, index);
                                } else {
                                    // Button 1 does not drop at once; it opens dropConfirm, which
                                    // then checks that the item is not worn.
                                    dropConfirm = true;
                                }
                                pendingSelect = false;
                                return 0;
                            }
                            if (result == -2) {
                                pendingSelect = false;
                            }
                            return 0;
                        }
                        // categoryCursor is horizontal, so left/right change the slot tab while
                        // up/down below move that slot's list.
                        pagerKey(categoryCursor, key);
                        // Key 35, the '#' key code, asks to unequip the current slot; an empty
                        // slot (-1) shows unequipWarn instead.
                        if (key == 35) {
                            switch (categoryCursor[0]) {
                                case 0:
                                    index = game.stats[22];
                                    break;
                                case 1:
                                    index = game.stats[23];
                                    break;
                                case 2:
                                    index = game.stats[24];
                                    break;
                                case 3:
                                    index = game.stats[25];
                                    break;
                                case 4:
                                    index = game.stats[26];
                                    break;
                                default:
                                    break;
                            }
                            if (index != -1) {
                                unequipConfirm = true;
                                return 0;
                            }
                            unequipWarn = true;
                            return 0;
                        }
                        switch (categoryCursor[0]) {
                            case 0:
                                {
                                    int result;
                                    // Select opens the popup only when the list has at least one
                                    // page; back returns to the top screen.
                                    if ((result = pagerMove(weaponCursor, key)) == -1 && weaponCursor[2] > 0) {
                                        pendingSelect = true;
                                        break;
                                    }
                                    if (result == -2) {
                                        subMode = 10;
                                    }
                                    break;
                                }
                            case 1:
                                {
                                    int result;
                                    if ((result = pagerMove(armorCursor, key)) == -1 && armorCursor[2] > 0) {
                                        pendingSelect = true;
                                        break;
                                    }
                                    if (result == -2) {
                                        subMode = 10;
                                    }
                                    break;
                                }
                            case 2:
                                {
                                    int result;
                                    if ((result = pagerMove(bootsCursor, key)) == -1 && bootsCursor[2] > 0) {
                                        pendingSelect = true;
                                        break;
                                    }
                                    if (result == -2) {
                                        subMode = 10;
                                    }
                                    break;
                                }
                            case 3:
                            case 4:
                                {
                                    int result;
                                    // Slots 3 and 4 share this block, so the popup check has to
                                    // test the list of whichever slot is current.
                                    if (categoryCursor[0] == 3) {
                                        result = pagerMove(ringCursor, key);
                                    } else {
                                        result = pagerMove(jadeCursor, key);
                                    }
                                    if (result == -1 && (ringCursor[2] > 0 && categoryCursor[0] == 3 || jadeCursor[2] > 0 && categoryCursor[0] == 4)) {
                                        pendingSelect = true;
                                        break;
                                    }
                                    if (result == -2) {
                                        subMode = 10;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                case 1:
                    {
                        // Confirming stores the medicine id under the list cursor in
                        // shortcuts[shortcutCursor[0]]. Only slots 0 and 1 can be reached here.
                        if (shortcutConfirm) {
                            if (key != 5 && key != 6 && key != 53) {
                                if (key == 7) {
                                    shortcutConfirm = false;
                                }
                                return 0;
                            }
                            int medicine = parseIndex(medicineRows[pagerOffset(medicineCursor)][0]);
                            GameData.shortcuts[shortcutCursor[0]] = medicine;
                            shortcutConfirm = false;
                            shortcutPicker = false;
                            return 0;
                        }
                        // The picker keeps shortcutCursor on slots 0 and 1: moving past 1 lands on
                        // 2 and wrapping back from 0 lands on 4, and both snap to 0, so moving
                        // left from slot 0 stays there.
                        if (shortcutPicker) {
                            int result = pagerKey(shortcutCursor, key);
                            if (shortcutCursor[0] > 1) {
                                shortcutCursor[0] = 0;
                            }
                            if (result == -1) {
                                shortcutConfirm = true;
                                return 0;
                            }
                            if (result == -2) {
                                shortcutPicker = false;
                            }
                            return 0;
                        }
                        if (pendingSelect) {
                            int result = pagerKey(confirmCursor, key);
                            // Only the medicine list (itemTabCursor 0) acts on select: confirmCursor
                            // 0 uses the item and 1 opens the shortcut picker. On the stone list
                            // select is ignored, and the popup, drawn there without buttons,
                            // closes only on key 7.
                            if (itemTabCursor[0] == 0 && result == -1) {
                                if (confirmCursor[0] == 0) {
                                    // Guards an empty medicine list, where no row can be read
                                    // under the cursor.
                                    if (medicineRows.length != 0) {
                                        int medicine = parseIndex(medicineRows[pagerOffset(medicineCursor)][0]);
                                        consumeItem(game, medicine);
                                    }
                                } else {
                                    shortcutPicker = true;
                                    // The picker opens on slot 0; pendingSelect is closed below so
                                    // the picker takes the next key.
                                    shortcutCursor[0] = 0;
                                }
                                pendingSelect = false;
                                return 0;
                            }
                            if (result == -2) {
                                pendingSelect = false;
                            }
                            return 0;
                        }
                        // itemTabCursor is horizontal over the medicine list (0) and the stone
                        // list (1).
                        pagerKey(itemTabCursor, key);
                        switch (itemTabCursor[0]) {
                            case 0:
                                {
                                    int result;
                                    if ((result = pagerMove(medicineCursor, key)) == -1 && medicineCursor[2] > 0) {
                                        pendingSelect = true;
                                        break;
                                    }
                                    if (result == -2) {
                                        subMode = 10;
                                    }
                                    break;
                                }
                            case 1:
                                {
                                    int result;
                                    if ((result = pagerMove(itemStoneCursor, key)) == -1 && itemStoneCursor[2] > 0) {
                                        pendingSelect = true;
                                        break;
                                    }
                                    if (result == -2) {
                                        subMode = 10;
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    }
                // Skill panel, in checking order: the skillError message, the shortcut
                // confirmation, the slot picker, then the skill row.
                case 2:
                    {
                        if (skillError) {
                            if (key != -128) {
                                skillError = false;
                            }
                            return 0;
                        }
                        if (shortcutConfirm) {
                            if (key != 5 && key != 6 && key != 53) {
                                if (key == 7) {
                                    shortcutConfirm = false;
                                }
                                return 0;
                            }
                            // Skill shortcuts are stored one index below the picker slot: slot 3
                            // writes shortcuts[2] and slot 4 writes shortcuts[3]. The stored value
                            // is the skill id skillCursor[0] + 2, which the HUD draws as icon id -
                            // 2 and uses to index skillCooldowns.
                            GameData.shortcuts[shortcutCursor[0] - 1] = skillCursor[0] + 2;
                            shortcutConfirm = false;
                            shortcutPicker = false;
                            return 0;
                        }
                        if (shortcutPicker) {
                            int result = pagerKey(shortcutCursor, key);
                            // The skill picker is confined to slots 3 and 4: anything below 3,
                            // including the wrap from 4 to 0, snaps to 3, so moving left from slot
                            // 3 stays there.
                            if (shortcutCursor[0] < 3) {
                                shortcutCursor[0] = 3;
                            }
                            if (result == -1) {
                                // Only cursor positions 0 to 2, skill ids 2 to 4, can go on a
                                // shortcut; the rest show skillError.
                                if (skillCursor[0] >= 3) {
                                    skillError = true;
                                    return 0;
                                }
                                shortcutConfirm = true;
                                return 0;
                            }
                            if (result == -2) {
                                shortcutPicker = false;
                            }
                            return 0;
                        }
                        // skillCursor is horizontal over the 7 skills, so keys 1 and 2 do not move
                        // it. Instead they toggle between assigning a shortcut (shortcutMode set)
                        // and spending points.
                        int result = pagerKey(skillCursor, key);
                        if (key == 1 || key == 2) {
                            shortcutMode = !shortcutMode;
                        }
                        if (result == -1) {
                            if (shortcutMode) {
                                shortcutPicker = true;
                                shortcutCursor[0] = 3;
                                return 0;
                            }
                            // Outside shortcutMode, select spends one point of stats[16] on skill
                            // id skillCursor[0] + 2; with no points left nothing happens.
                            if (game.stats[16] > 0) {
                                useSkill(skillCursor[0] + 2);
                                game.stats[16]--;
                                refresh();
                            }
                            return 0;
                        }
                        if (result == -2) {
                            subMode = 10;
                        }
                        break;
                    }
                // Back returns to the top screen; the map panel has no select action.
                case 3:
                    {
                        if (pagerKey(mapCursor, key) == -2) {
                            subMode = 10;
                        }
                        break;
                    }
                // Task panel: select on a non-empty list opens the description of the row under
                // taskCursor, and any key except -128 closes it.
                case 4:
                    {
                        if (detailOpen) {
                            if (key != -128) {
                                detailOpen = false;
                            }
                            return 0;
                        }
                        int result;
                        if ((result = pagerMove(taskCursor, key)) == -1 && taskCursor[2] > 0) {
                            detailOpen = true;
                            return 0;
                        }
                        if (result == -2) {
                            subMode = 10;
                        }
                        break;
                    }
                // System panel. The exit confirmation takes the key first and returns 2 when
                // accepted.
                case 5:
                    if (confirmExit) {
                        if (key != 6 && key != 53 && key != 5) {
                            if (key == 7) {
                                confirmExit = false;
                            }
                            return 0;
                        }
                        confirmExit = false;
                        return 2;
                    }
                    // A vertical press moves systemCursor and sets skipNext, so the same press is
                    // not also passed to the row handlers below. Paint hides the on/off highlight
                    // while skipNext is set. While a save confirmation is open, systemCursor stays
                    // and the save row's handler alone takes the key.
                    if (key != 1 && key != 2) {
                        skipNext = false;
                    } else {
                        skipNext = true;
                    }
                    // The row cursor moves only in the full menu and while no save prompt is open;
                    // otherwise systemCursor stays on the row setMode chose.
                    if (inSaveMenu && !overwriteConfirm && !noSaveConfirm) {
                        int result;
                        if ((result = pagerKey(systemCursor, key)) == -1) {
                            // Select on row 2 only opens confirmExit; rows 0 and 1 act in their
                            // own handlers below.
                            if (systemCursor[0] == 2) {
                                confirmExit = true;
                            }
                        } else if (result == -2) {
                            if (backToMain) {
                                backToMain = false;
                                return 2;
                            }
                            subMode = 10;
                        }
                    }
                    // Row handlers: 0 is sound and 1 the save slots; row 2 was handled above.
                    if (systemCursor[0] != 2) {
                        int result = 0;
                        if (skipNext) {
                            skipNext = false;
                            return 0;
                        }
                        switch (systemCursor[0]) {
                            case 0:
                                // soundCursor is horizontal; select changes musicOn only when the
                                // choice differs from it, and saves the settings either way.
                                if ((result = pagerKey(soundCursor, key)) == -1) {
                                    if (!musicOn && soundCursor[0] == 0) {
                                        musicOn = true;
                                        Sound.play(3);
                                    } else if (musicOn && soundCursor[0] == 1) {
                                        musicOn = false;
                                        Sound.stop();
                                    }
                                    GameCanvas.saveSettings();
                                }
                                break;
                            case 1:
                                // The save row returns its handler's result directly, so its back
                                // key is handled there rather than below.
                                return handleSaveKey(key);
                            default:
                                break;
                        }
                        if (result == -2) {
                            if (backToMain) {
                                backToMain = false;
                                return 2;
                            }
                            subMode = 10;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return 0;
    }

    /**
     * Slot list of the system panel. With inSaveMenu set, select offers to save: overwriteConfirm
     * for a used slot, noSaveConfirm for an empty one. Without it, select offers to load a used
     * slot and warns on an empty one. Back returns 2 in load mode and goes to the top screen
     * otherwise.
     */
    private int handleSaveKey(int key) {
        if (overwriteConfirm || noSaveConfirm) {
            if (key == 6 || key == 53 || key == 5) {
                overwriteConfirm = false;
                noSaveConfirm = false;
                savingNow = true;
                // saveGame and loadGame number slots from 1. The refresh after saving reloads
                // slotUsed and the slot summaries from the new save data.
                Midlet.game.saveGame(slotCursor[0] + 1);
                refresh();
                savingNow = false;
            } else if (key == 7) {
                overwriteConfirm = false;
                noSaveConfirm = false;
            }
            return 0;
        }
        if (loadConfirm) {
            if (key == 6 || key == 53 || key == 5) {
                loadConfirm = false;
                loadingNow = true;
                Midlet.game.loadGame(slotCursor[0] + 1);
                loadingNow = false;
                // 3 tells the caller a game was loaded; no refresh happens here.
                return 3;
            }
            if (key == 7) {
                loadConfirm = false;
            }
            return 0;
        }
        // The empty-slot warning closes on any key, -128 included, unlike the other messages.
        if (emptySlotWarn) {
            emptySlotWarn = false;
            return 0;
        }
        int result;
        if ((result = pagerKey(slotCursor, key)) == -1) {
            if (inSaveMenu) {
                if (slotUsed[slotCursor[0]]) {
                    overwriteConfirm = true;
                } else {
                    noSaveConfirm = true;
                }
            } else if (!slotUsed[slotCursor[0]]) {
                emptySlotWarn = true;
            } else {
                loadConfirm = true;
            }
        } else if (result == -2) {
            if (!inSaveMenu) {
                return 2;
            }
            subMode = 10;
        }
        return 0;
    }

    /**
     * Shop key handler. Forge result messages close first; then left/right (3 and 4) switch tabs
     * only while the list has focus and no prompt is open, and every other key goes to the current
     * tab. Returns 1 when back leaves the shop, otherwise 0.
     */
    private int handleTabKey(int key) {
        if (tabState == 10) {
            if (forgeOk || forgeFail) {
                if (key != -128) {
                    forgeOk = false;
                    forgeFail = false;
                }
                return 0;
            }
            // The key goes to the tab when it is not a tab key, when a prompt is open, or when the
            // forge step row has focus; otherwise it moves tabCursor.
            if (key != 3 && key != 4 || notEnoughMoney || buyConfirm || sellConfirm || !listFocus) {
                switch (tabCursor[0]) {
                    case 0:
                        {
                            if (notEnoughMoney) {
                                if (key != -128) {
                                    notEnoughMoney = false;
                                }
                                break;
                            }
                            if (buyConfirm) {
                                if (key != 6 && key != 5 && key != 53) {
                                    if (key == 7) {
                                        buyConfirm = false;
                                    }
                                    break;
                                }
                                if (itemRows.length > 0) {
                                    String row = itemRows[pagerOffset(buyCursor)][0];
                                    // Equipment rows end with the 3-character suffix added by
                                    // buildItemRows; medicine purchases pass null.
                                    buyGoods(parseIndex(row), menuKind == 0 ? row.substring(row.length() - 3) : null);
                                }
                                buyConfirm = false;
                                break;
                            }
                            int result;
                            if ((result = pagerMove(buyCursor, key)) == -1 && itemRows.length > 0) {
                                int id = parseIndex(itemRows[pagerOffset(buyCursor)][0]);
                                // The full price is compared with stats[12]: menuKind 0 uses the
                                // equipment price and 1 the medicine price.
                                if (menuKind == 0 && game.stats[12] >= GameData.equipmentPrice(id) || menuKind == 1 && game.stats[12] >= GameData.medicinePrice(id)) {
                                    buyConfirm = true;
                                    break;
                                }
                                notEnoughMoney = true;
                                break;
                            }
                            if (result == -2) {
                                return 1;
                            }
                            break;
                        }
                    case 1:
                        {
                            if (sellConfirm) {
                                // Select sells only while the sale list is not empty; 7 closes the
                                // prompt.
                                if (key != 6 && key != 5 && key != 53 || equipRows.length <= 0) {
                                    if (key == 7) {
                                        sellConfirm = false;
                                    }
                                    break;
                                }
                                sellRow(parseIndex(equipRows[pagerOffset(sellCursor)][0]));
                                sellConfirm = false;
                                break;
                            }
                            int result;
                            if ((result = pagerMove(sellCursor, key)) == -1 && equipRows.length > 0) {
                                sellConfirm = true;
                                break;
                            }
                            if (result == -2) {
                                return 1;
                            }
                            break;
                        }
                    // Forge tab, a small state machine over listFocus, picking, pickingStone and
                    // stepCursor (0 stone slot, 1 gold, 2 item slot). A row chosen from a list is
                    // carried to the step row and placed by select on its slot; select on the last
                    // step starts the forge.
                    case 2:
                        // No input while the forge animation counts down.
                        if (forgeTimer > 0) {
                            break;
                        }
                        if (!forgeOk && !forgeFail && !noStone && !noWeapon) {
                            if (!listFocus) {
                                // stepCursor is horizontal, so left/right move between the slots
                                // and up/down stay free for changing the gold.
                                int result = pagerKey(stepCursor, key);
                                if (stepCursor[0] == 1) {
                                    if (key == 1) {
                                        // Gold moves in steps of 1000 between 0 and the current
                                        // money in stats[12].
                                        forgeSlots[1] += 1000;
                                        if (forgeSlots[1] > game.stats[12]) {
                                            forgeSlots[1] = game.stats[12];
                                        }
                                    } else if (key == 2) {
                                        forgeSlots[1] -= 1000;
                                        if (forgeSlots[1] < 0) {
                                            forgeSlots[1] = 0;
                                        }
                                    }
                                    goldText = (game.stats[12] - forgeSlots[1]) + "\u91d1\u94b1\uff1a(\u6587)".substring(3);
                                    // Example: 4000 gold gives 4000 * 7 / 2000 + 10 = 24 percent;
                                    // 26000 gives 101, capped to 100.
                                    successChance = forgeSlots[1] * 7 / 2000 + 10;
                                    if (successChance > 100) {
                                        successChance = 100;
                                    }
                                }
                                if (result == -1) {
                                    if (picking) {
                                        // A stone is placed only by select on step 0; select on
                                        // another step moves the step cursor to 0, where the stone
                                        // goes.
                                        if (pickingStone) {
                                            if (stepCursor[0] == 0) {
                                                picking = false;
                                                forgeSlots[0] = parseIndex(stoneRows[pagerOffset(stoneListCursor)][0]);
                                                stepCursor[0]++;
                                                break;
                                            }
                                            stepCursor[0] = 0;
                                            break;
                                        }
                                        // An item is placed by select on step 2; select on another
                                        // step moves the step cursor to 2 first.
                                        if (!pickingStone) {
                                            if (stepCursor[0] == 2) {
                                                picking = false;
                                                forgeSlots[2] = parseIndex(equipRows[pagerOffset(sellCursor)][0]);
                                                break;
                                            }
                                            stepCursor[0] = 2;
                                        }
                                        break;
                                    }
                                    // Select on the last step starts the forge once a stone and an
                                    // item are chosen. A missing stone shows noStone and returns
                                    // focus to the stone list; a missing item returns focus to the
                                    // item list on step 2.
                                    if (stepCursor[0] == stepCursor[1] - 1) {
                                        if (forgeSlots[0] < 0) {
                                            noStone = true;
                                            listFocus = true;
                                            stepCursor[0] = 0;
                                            return 0;
                                        }
                                        if (forgeSlots[2] < 0) {
                                            listFocus = true;
                                            picking = false;
                                            stepCursor[0] = 2;
                                            return 0;
                                        }
                                        // Money may have fallen since the gold was set, so the
                                        // gold is capped to it once more.
                                        if (forgeSlots[1] > game.stats[12]) {
                                            forgeSlots[1] = game.stats[12];
                                            successChance = Math.min(forgeSlots[1] * 7 / 2000 + 10, 100);
                                        }
                                        // Starts 20 paints of animation; drawShop calls
                                        // finishForge near the end of them.
                                        forgeTimer = 20;
                                        listFocus = true;
                                        stepCursor[0] = 0;
                                        break;
                                    }
                                    // Select on step 0 with nothing carried hands focus back to
                                    // the stone list.
                                    if (stepCursor[0] == 0) {
                                        listFocus = true;
                                        picking = false;
                                        stepCursor[0] = 0;
                                        break;
                                    }
                                    if (stepCursor[0] == 1) {
                                        stepCursor[0]++;
                                    }
                                    break;
                                }
                                if (result == -2) {
                                    listFocus = true;
                                    picking = false;
                                    stepCursor[0] = 0;
                                }
                                break;
                            }
                            // With listFocus set, step 0 shows the stone list and step 2 the
                            // equipment list; select on a non-empty list picks the row under its
                            // cursor and passes focus to the step row.
                            int result = 0;
                            if (stepCursor[0] == 0) {
                                if ((result = pagerMove(stoneListCursor, key)) == -1 && stoneRows.length > 0) {
                                    picking = true;
                                    listFocus = false;
                                    pickingStone = true;
                                }
                            } else if (stepCursor[0] == 2 && (result = pagerMove(sellCursor, key)) == -1 && equipRows.length > 0) {
                                picking = true;
                                listFocus = false;
                                pickingStone = false;
                            }
                            // Back from a forge list clears the forge choices and leaves the shop
                            // with 1.
                            if (result == -2) {
                                successChance = 0;
                                forgeSlots[0] = -1;
                                goldText = game.stats[12] + "\u91d1\u94b1\uff1a(\u6587)".substring(3);
                                forgeSlots[1] = 0;
                                forgeSlots[2] = -1;
                                return 1;
                            }
                            break;
                        }
                        // Reached with noStone or noWeapon set; any key except -128 closes them.
                        if (key != -128) {
                            forgeOk = false;
                            forgeFail = false;
                            noStone = false;
                            noWeapon = false;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                pagerKey(tabCursor, key);
            }
        }
        return 0;
    }

    /**
     * Each action is followed by refresh so lists, labels and cursors match the player again.
     */
    private void equipItem(Player player, int index) {
        player.setEquipped(index, true);
        refresh();
    }

    private void consumeItem(Player player, int index) {
        player.useItem(index);
        refresh();
    }

    // The shop row ends with the equipment suffix, which selects the variant to create.
    private void buyGoods(int id, String suffix) {
        if (menuKind == 0) {
            int j;
            // j ends at the index of the matching suffix, or at suffixes.length when none matches;
            // createEquipment receives j + 5.
            for (j = 0; j < GameData.suffixes.length && !GameData.suffixes[j].equals(suffix); j++) {}
            game.addItem(GameData.createEquipment(id, j + 5));
            game.spendMoney(GameData.equipmentPrice(id));
        } else {
            // Buying a medicine adds one to medicines[id][0]; selling one subtracts one.
            GameData.medicines[id][0]++;
            game.spendMoney(GameData.medicinePrice(id));
        }
        refresh();
    }

    /**
     * Pays half the price, rounded down by >> 1, into stats[12]: a price of 75 pays 37. Equipment
     * is looked up by key and priced by its iconId.
     */
    private void sellRow(int id) {
        if (menuKind == 0) {
            Item item = game.getItem(id);
            game.stats[12] += GameData.equipmentPrice(item.iconId) >> 1;
            game.items.remove(String.valueOf(id));
            // A sold item chosen for the forge leaves the forge's item slot empty.
            if (id == forgeSlots[2]) {
                forgeSlots[2] = -1;
            }
        } else {
            game.stats[12] += GameData.medicinePrice(id) >> 1;
            GameData.medicines[id][0]--;
        }
        refresh();
    }

    /**
     * Clears to black, draws layout (0,0,15) as the backdrop, then the current menu.
     */
    public final void paint(Graphics g) {
        g.setFont(GameConstants.FONT);
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        drawLayout(g, 0, 0, 15);
        switch (mode) {
            case 100:
                drawMenu(g);
                return;
            case 101:
                drawShop(g);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the hero animation centred horizontally in the box, anchored 8 pixels above the box's
     * bottom; heroFrame carries the frame across paints.
     */
    private void drawHero(Graphics g, int[] box) {
        this.heroFrameCount = GameData.frameCount(0, 0, 3, 0);
        this.heroFrame = GameData.drawAnimation(g, 0, this.heroFrameCount, box[1] + (box[3] >> 1), box[2] + box[4] - 8, this.heroFrame, false);
    }

    /**
     * Layout part (0,0,0) is the frame shared by every menu screen.
     */
    private static void drawFrame(Graphics g) {
        drawLayout(g, 0, 0, 0);
    }

    /**
     * Draws the shop tabs, the money and the current tab's list or forge slots, then any message
     * box, and finally advances the forge timer.
     */
    private void drawShop(Graphics g) {
        // Boxes of layout (2,0,0): [2] is where the 35-pixel tabs start, [3] the money area, and
        // [4] the list area.
        int[][] sprites = getSprites(2, 0, 0);
        drawLayout(g, 2, 0, 0);
        drawFrame(g);
        for (int i = 0; i < tabCursor[1]; i++) {
            drawTextPanel(g, shopTabNames[i], new int[] { 0, sprites[2][1] + i * 35, sprites[2][2], 35, GameCanvas.lineHeight }, i == tabCursor[0], 0);
        }
        g.setColor(16777215);
        // Anchor 40 is BOTTOM | RIGHT, so the money line ends at the bottom-right corner of box
        // [3].
        g.drawString(goldText, sprites[3][1] + sprites[3][3], sprites[3][2] + sprites[3][4], 40);
        detailText = "";
        switch (tabCursor[0]) {
            case 0:
                drawList(g, buyCursor, sprites[4], itemRows, 0);
                if (itemRows.length != 0) {
                    detailText = itemRows[pagerOffset(buyCursor)][1];
                }
                break;
            case 1:
                drawList(g, sellCursor, sprites[4], equipRows, 3);
                if (equipRows.length != 0) {
                    detailText = equipRows[pagerOffset(sellCursor)][1];
                }
                break;
            case 2:
                {
                    // Forge boxes of layout (2,0,1): [1] the list, [2] the stone slot, [3] the
                    // gold box, [4] the item slot, and [7] the area that flickers while forging.
                    int[][] boxes = getSprites(2, 0, 1);
                    // Steps 0 and 1 show the stone list, step 2 the equipment list.
                    if (stepCursor[0] <= 1) {
                        drawList(g, stoneListCursor, boxes[1], stoneRows, 0);
                    } else {
                        drawList(g, sellCursor, boxes[1], equipRows, 0);
                    }
                    for (int i = 0; i < forgeSlots.length; i++) {
                        g.setColor(4605745);
                        g.fillRect(boxes[i + 2][1], boxes[i + 2][2], boxes[i + 2][3], boxes[i + 2][4]);
                        if (i == 0) {
                            if (forgeSlots[i] != -1) {
                                // The stone slot shows the icon of the chosen stone's kind,
                                // stone[0], from icon group 6.
                                drawIcon(g, boxes[i + 2], 6, ((int[]) game.stones.get(String.valueOf(forgeSlots[i])))[0]);
                            } else {
                                drawIcon(g, boxes[i + 2], 6, -1);
                            }
                        } else if (i == 1) {
                            g.setColor(13814389);
                            g.drawString(String.valueOf(forgeSlots[i]), boxes[i + 2][1] + (boxes[i + 2][3] >> 1), boxes[i + 2][2] + (boxes[i + 2][4] >> 1) + GameCanvas.textOffset, 65);
                            // Arrows from layout parts 7 and 8 sit at the gold box's right edge,
                            // top and bottom, next to the keys that change the gold.
                            drawSprite(g, new int[] { 0, boxes[i + 2][1] + boxes[i + 2][3], boxes[i + 2][2], 9, 6 }, 0, 0, 7);
                            drawSprite(g, new int[] { 0, boxes[i + 2][1] + boxes[i + 2][3], boxes[i + 2][2] + boxes[i + 2][4] - 9, 9, 6 }, 0, 0, 8);
                        } else if (i == 2) {
                            Item item = (Item) game.items.get(String.valueOf(forgeSlots[i]));
                            drawIcon(g, boxes[i + 2], 1, item != null ? item.iconId : -1);
                        } else if (i == 3) {
                            drawTextPanel(g, "\u9576\u5d4c", boxes[i + 2], i == stepCursor[0], 0);
                        }
                        // The current slot is outlined only while the step row has focus.
                        if (i != 3 && i == stepCursor[0] && !listFocus) {
                            g.setColor(8907774);
                            g.drawRect(boxes[i + 2][1], boxes[i + 2][2], boxes[i + 2][3], boxes[i + 2][4]);
                        }
                    }
                    g.setColor(13814389);
                    // Anchor 36 is BOTTOM | LEFT: the percentage sits 3 pixels right of the item
                    // slot, level with its bottom.
                    g.drawString(String.valueOf(successChance) + "%", boxes[4][1] + boxes[4][3] + 3, boxes[4][2] + boxes[4][4], 36);
                    if (forgeTimer > 0) {
                        // A random colour on every paint and an inset cycling with the timer make
                        // the frame around box [7] flicker.
                        g.setColor(Math.abs(Entity.random.nextInt()));
                        int inset = forgeTimer % 5;
                        g.drawRect(boxes[7][1] + inset, boxes[7][2] + inset, boxes[7][3] - 2 * inset, boxes[7][4] - 2 * inset);
                    }
                    break;
                }
            default:
                break;
        }
        if (notEnoughMoney) {
            drawMessage(g, "\u6ca1\u6709\u8db3\u591f\u7684\u94b1\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (buyConfirm) {
            drawMessage(g, "\u786e\u5b9a\u8981\u8d2d\u4e70\u5417\uff1f", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (sellConfirm) {
            drawMessage(g, "\u786e\u5b9a\u8981\u9500\u552e\u5417\uff1f", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (cannotSell) {
            drawMessage(g, "\u4e0d\u80fd\u9500\u552e\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (forgeOk) {
            drawMessage(g, "\u7194\u70bc\u6210\u529f\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (forgeFail) {
            drawMessage(g, "\u7194\u70bc\u5931\u8d25\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (noStone) {
            drawMessage(g, "\u6ca1\u6709\u9009\u62e9\u77f3\u5934\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (noEquip) {
            drawMessage(g, "\u6ca1\u6709\u9009\u62e9\u88c5\u5907\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        if (noWeapon) {
            drawMessage(g, "\u6ca1\u88c5\u5907\u6daf\u4e91\u67aa\uff01", GameCanvas.centerX, GameCanvas.centerY);
        }
        // Post-decrement: a timer of 20 shows the message for 20 paints, and finishForge runs on
        // the paint where it falls from 2 to 1. After reaching 0 it keeps going negative, which
        // the > 0 checks treat as idle.
        if (forgeTimer-- > 0) {
            drawMessage(g, "\u7194\u70bc\u4e2d...", GameCanvas.centerX, GameCanvas.centerY);
            if (forgeTimer == 1) {
                finishForge();
            }
        }
    }

    // Applies the stone's attributes to the chosen equipment on success, then resets the forge.
    private void finishForge() {
        // roll gets the percentage; on failure the stone, the gold and the item are all kept.
        if (GameData.roll(successChance)) {
            int[] stone = (int[]) game.stones.get(String.valueOf(forgeSlots[0]));
            Item item = (Item) game.items.get(String.valueOf(forgeSlots[2]));
            for (int k = 2; k < stone.length; k++) {
                if (stone[k] != -1) {
                    int type;
                    // Attribute types 7 and 8 receive ten times the stone's value, all others the
                    // value itself: a value of 3 adds 30 for type 7 and 3 for type 5.
                    if ((type = GameData.attributeType(stone[k])) != 7 && type != 8) {
                        item.addAttribute(type, stone[1]);
                    } else {
                        item.addAttribute(type, stone[1] * 10);
                    }
                }
            }
            forgeOk = true;
            // Gold is charged and the stone removed only on success, after the attributes are
            // applied.
            game.spendMoney(forgeSlots[1]);
            game.stones.remove(String.valueOf(forgeSlots[0]));
            refresh();
        } else {
            forgeFail = true;
        }
        // Both outcomes clear the forge choices and return focus to the stone list, so the next
        // forge starts from the beginning.
        successChance = 0;
        picking = false;
        listFocus = true;
        stepCursor[0] = 0;
        forgeSlots[0] = -1;
        forgeSlots[1] = 0;
        forgeSlots[2] = -1;
        goldText = game.stats[12] + "\u91d1\u94b1\uff1a(\u6587)".substring(3);
    }

    /**
     * Draws the first frame of a layout part centred in box by clipping to the frame's size and
     * shifting the whole image so its source region falls inside the clip. The frame's transform
     * is not applied, and the clip is reset to the full screen afterwards.
     */
    private static void drawSprite(Graphics g, int[] box, int layer, int group, int part) {
        short frame = layoutData[layer][group][part][0];
        int cx = box[1] + (box[3] >> 1);
        int cy = box[2] + (box[4] >> 1);
        g.setClip(cx - (spriteFrames[frame][3] >> 1), cy - (spriteFrames[frame][4] >> 1), spriteFrames[frame][3], spriteFrames[frame][4]);
        g.drawImage(images[spriteFrames[frame][0]], cx - (spriteFrames[frame][3] >> 1) - spriteFrames[frame][1], cy - (spriteFrames[frame][4] >> 1) - spriteFrames[frame][2], 20);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Two one-pixel lines, a lighter one at y - 1 and a darker one at y.
     */
    private static void drawSeparator(Graphics g, int x1, int x2, int y) {
        g.setColor(8882054);
        g.drawLine(x1, y - 1, x2, y - 1);
        g.setColor(4605510);
        g.drawLine(x1, y, x2, y);
    }

    // Draws "label value": the label text, then the value in a framed box; arrow 1/-1 adds an arrow icon.
    private static void drawLabel(Graphics g, String text, int x, int y, int width, int height, boolean selected, int arrow) {
        g.setColor(13814389);
        // text has to contain a space, or indexOf gives -1 and substring throws. statLabels
        // entries end in a space, so label + value splits there; " " + value gives an empty label
        // and a value box across the full width.
        String label = text.substring(0, text.indexOf(' '));
        g.drawString(label, x, y, 20);
        // The width assumes one fixed charWidth for every character.
        int labelWidth = label.length() * GameCanvas.charWidth;
        if (arrow != 0) {
            // 12 pixels are kept free for the 11-pixel arrow drawn at bx + bw + 1.
            width -= 12;
        }
        int bx = x + labelWidth;
        int by = y + 2;
        int bw = width - labelWidth;
        int bh = height - 4;
        g.setColor(4605745);
        g.fillRoundRect(bx, by, bw, bh, 3, 3);
        int corner;
        // A selected box gets the highlight colour and 2-pixel corner marks, an unselected one
        // black and 1-pixel marks.
        if (selected) {
            g.setColor(8907774);
            corner = 2;
        } else {
            g.setColor(0);
            corner = 1;
        }
        g.drawRect(bx, by, bw, bh);
        g.drawRect(bx, by, corner, corner);
        g.drawRect(bx + bw - 2, by, corner, corner);
        g.drawRect(bx, by + bh - 2, corner, corner);
        g.drawRect(bx + bw - 2, by + bh - 2, corner, corner);
        String value = text.substring(text.indexOf(' ') + 1);
        g.setColor(16777215);
        // Anchor 65 is BASELINE | HCENTER; adding textOffset to the box's middle centres the value
        // vertically.
        g.drawString(value, bx + (bw >> 1), by + (bh >> 1) + GameCanvas.textOffset, 65);
        // arrow -1 draws layout part 6, 1 draws part 5, and 0 draws none.
        switch (arrow) {
            case -1:
                drawSprite(g, new int[] { 0, bx + bw + 1, by, 11, 11 }, 0, 0, 6);
                return;
            case 1:
                drawSprite(g, new int[] { 0, bx + bw + 1, by, 11, 11 }, 0, 0, 5);
                break;
            default:
                break;
        }
    }

    /**
     * Draws a button background, the centred text, and the selection overlay on top when selected;
     * style 1 uses layout parts 10 and 11 instead of 1 and 2.
     */
    private static void drawTextPanel(Graphics g, String text, int[] box, boolean selected, int style) {
        drawLayoutAt(g, 0, 0, 1 + (style == 1 ? 9 : 0), box);
        g.setColor(13814389);
        g.drawString(text, box[1] + (box[3] >> 1), box[2] + (box[4] >> 1) + GameCanvas.textOffset + 2, 65);
        if (selected) {
            drawLayoutAt(g, 0, 0, 2 + (style == 1 ? 9 : 0), box);
        }
    }

    /**
     * Draws the icon frame (layout part 9), then part icon of layer 0 group `group`: 1 is used for
     * equipment, 2 medicines, 3 skills, 4 the auto-mode state, 5 digits and 6 stone kinds. A
     * negative icon leaves the frame empty.
     */
    private static void drawIcon(Graphics g, int[] box, int group, int icon) {
        drawLayoutAt(g, 0, 0, 9, box);
        if (icon < 0) {
            return;
        }
        drawSprite(g, box, 0, group, icon);
    }

    /**
     * Draws an optional centred title, then the text one character at a time, wrapping when x
     * passes the box's right edge minus 4. The first line is indented three characters and later
     * lines one. Returns one for the title plus one per wrap, not counting the first text line.
     */
    private static int drawWrapped(Graphics g, String title, String text, int[] box) {
        int lines = 0;
        if (title != null) {
            g.setColor(16777215);
            g.drawString(title, box[1] + (box[3] >> 1), box[2] + 2, 17);
            lines++;
        }
        g.setColor(13814389);
        int x = box[1] + 4 + 3 * GameCanvas.charWidth;
        int y = box[2] + 4 + (title == null ? 0 : GameCanvas.lineHeight);
        for (int n = 0; n < text.length(); n++) {
            if (x > box[1] + box[3] - 4) {
                y += GameCanvas.lineHeight;
                x = box[1] + 4 + GameCanvas.charWidth;
                lines++;
            }
            // Anchor 24 is TOP | RIGHT, so each character's right edge sits at x.
            g.drawChar(text.charAt(n), x, y, 24);
            x += GameCanvas.charWidth;
        }
        return lines;
    }

    /**
     * Paints mode 100: the top status screen when subMode is 10, otherwise the panel chosen by
     * panelState, with its popups and messages drawn on top.
     */
    private void drawMenu(Graphics g) {
        int color = g.getColor();
        if (subMode == 10) {
            drawLayout(g, 1, 0, 0);
            drawFrame(g);
            // Boxes of layout (1,0,0): [3] the level, [4] the status lines, [5] the attribute
            // rows, [6] and [1] the left and right category columns, [2] the hero, and [0] the
            // area whose top gets a separator.
            int[][] boxes = getSprites(1, 0, 0);
            g.setColor(13814389);
            drawLabel(g, levelText, boxes[3][1], boxes[3][2], boxes[3][3], boxes[3][4], false, 0);
            drawSeparator(g, boxes[4][1], boxes[4][1] + boxes[4][3], boxes[4][2]);
            for (int j = 0; j < statusLines.length; j++) {
                drawLabel(g, statusLines[j], boxes[4][1], boxes[4][2] + GameCanvas.lineHeight * j, boxes[4][3], GameCanvas.lineHeight, false, 0);
            }
            g.setColor(4605510);
            g.drawLine(boxes[5][1] - 1, boxes[5][2], boxes[5][1] - 1, boxes[5][4] + boxes[6][4] + 4);
            for (int m = 0; m < attributeLines.length; m++) {
                // The arrow is 1 (part 5) only while points remain in stats[15] and the row is
                // selected or is row 4; every other row gets -1 (part 6).
                drawLabel(g, attributeLines[m], boxes[5][1], boxes[5][2] + GameCanvas.lineHeight * m, boxes[5][3], GameCanvas.lineHeight, m == topCursor[0],
                        m != topCursor[0] && m != 4 || game.stats[15] <= 0 ? -1 : 1);
            }
            drawSeparator(g, boxes[0][1], boxes[0][1] + boxes[0][3], boxes[0][2]);
            for (int m = 0; m < 3; m++) {
                // Panels sit one line apart and are 15 pixels tall; left entries highlight for
                // topCursor 5 to 7, right ones for 8 to 10.
                drawTextPanel(g, categoryLabels[m], new int[] { 0, boxes[6][1], boxes[6][2] + m * GameCanvas.lineHeight, boxes[6][3], 15 }, m + 5 == topCursor[0], 0);
                drawTextPanel(g, categoryLabels[m + 3], new int[] { 0, boxes[1][1], boxes[1][2] + m * GameCanvas.lineHeight, boxes[1][3], 15 }, m + 8 == topCursor[0], 0);
            }
            drawHero(g, boxes[2]);
            return;
        }
        g.setColor(13814389);
        switch (panelState) {
            case 0:
                {
                    // Boxes of layout (1,1,0): [0] the worn item's icon, [1] the hero, [2] the
                    // slot line with three stat labels under it, [3] the slot tab strip, [4] the
                    // list, [5] the selected item's icon.
                    int[][] boxes = getSprites(1, 1, 0);
                    drawLayout(g, 1, 1, 0);
                    drawFrame(g);
                    Item item = null;
                    detailText = "";
                    switch (categoryCursor[0]) {
                        case 0:
                            {
                                g.drawString(weaponLine, boxes[2][1], boxes[2][2], 20);
                                drawList(g, weaponCursor, boxes[4], weaponRows, 0);
                                if (weaponRows.length != 0) {
                                    item = game.getItem(parseIndex(weaponRows[pagerOffset(weaponCursor)][0]));
                                    // Description plus a level note: levelLabels[0] when
                                    // getRequiredLevel is 0, otherwise levelLabels[1] followed by
                                    // the required level.
                                    detailText = item.getDescription() + (item.getRequiredLevel() == 0 ? levelLabels[0] : levelLabels[1] + item.getRequiredLevel());
                                    drawIcon(g, boxes[5], 1, item.iconId);
                                } else {
                                    drawIcon(g, boxes[5], 1, -1);
                                }
                                Item equipped = game.getItem(game.stats[22]);
                                drawIcon(g, boxes[0], 1, equipped != null ? equipped.iconId : -1);
                                break;
                            }
                        case 1:
                            {
                                g.drawString(armorLine, boxes[2][1], boxes[2][2], 20);
                                drawList(g, armorCursor, boxes[4], armorRows, 0);
                                if (armorRows.length != 0) {
                                    item = game.getItem(parseIndex(armorRows[pagerOffset(armorCursor)][0]));
                                    detailText = item.getDescription() + (item.getRequiredLevel() == 0 ? levelLabels[0] : levelLabels[1] + item.getRequiredLevel());
                                    drawIcon(g, boxes[5], 1, item.iconId);
                                } else {
                                    drawIcon(g, boxes[5], 1, -1);
                                }
                                Item equipped = game.getItem(game.stats[23]);
                                drawIcon(g, boxes[0], 1, equipped != null ? equipped.iconId : -1);
                                break;
                            }
                        case 2:
                            {
                                g.drawString(bootsLine, boxes[2][1], boxes[2][2], 20);
                                drawList(g, bootsCursor, boxes[4], bootsRows, 0);
                                if (bootsRows.length != 0) {
                                    item = game.getItem(parseIndex(bootsRows[pagerOffset(bootsCursor)][0]));
                                    detailText = item.getDescription() + (item.getRequiredLevel() == 0 ? levelLabels[0] : levelLabels[1] + item.getRequiredLevel());
                                    drawIcon(g, boxes[5], 1, item.iconId);
                                } else {
                                    drawIcon(g, boxes[5], 1, -1);
                                }
                                Item equipped = game.getItem(game.stats[24]);
                                drawIcon(g, boxes[0], 1, equipped != null ? equipped.iconId : -1);
                                break;
                            }
                        case 3:
                            {
                                g.drawString(ringLine, boxes[2][1], boxes[2][2], 20);
                                drawList(g, ringCursor, boxes[4], ringRows, 0);
                                if (ringRows.length != 0) {
                                    item = game.getItem(parseIndex(ringRows[pagerOffset(ringCursor)][0]));
                                    detailText = item.getDescription() + (item.getRequiredLevel() == 0 ? levelLabels[0] : levelLabels[1] + item.getRequiredLevel());
                                    drawIcon(g, boxes[5], 1, item.iconId);
                                } else {
                                    drawIcon(g, boxes[5], 1, -1);
                                }
                                Item equipped = game.getItem(game.stats[25]);
                                drawIcon(g, boxes[0], 1, equipped != null ? equipped.iconId : -1);
                                break;
                            }
                        case 4:
                            {
                                g.drawString(jadeLine, boxes[2][1], boxes[2][2], 20);
                                drawList(g, jadeCursor, boxes[4], jadeRows, 0);
                                if (jadeRows.length != 0) {
                                    item = game.getItem(parseIndex(jadeRows[pagerOffset(jadeCursor)][0]));
                                    detailText = item.getDescription() + (item.getRequiredLevel() == 0 ? levelLabels[0] : levelLabels[1] + item.getRequiredLevel());
                                    drawIcon(g, boxes[5], 1, item.iconId);
                                } else {
                                    drawIcon(g, boxes[5], 1, -1);
                                }
                                Item equipped = game.getItem(game.stats[26]);
                                drawIcon(g, boxes[0], 1, equipped != null ? equipped.iconId : -1);
                                break;
                            }
                        default:
                            break;
                    }
                    drawLabel(g, statLabels[5] + String.valueOf(game.stats[9]), boxes[2][1], boxes[2][2] + GameCanvas.lineHeight, boxes[2][3], GameCanvas.lineHeight, false, 0);
                    drawLabel(g, statLabels[13] + String.valueOf(game.stats[10]), boxes[2][1], boxes[2][2] + GameCanvas.lineHeight * 2, boxes[2][3], GameCanvas.lineHeight, false, 0);
                    drawLabel(g, statLabels[6] + String.valueOf(game.stats[28]), boxes[2][1], boxes[2][2] + GameCanvas.lineHeight * 3, boxes[2][3], GameCanvas.lineHeight, false, 0);
                    drawSeparator(g, 0, GameCanvas.width, boxes[3][2]);
                    drawSeparator(g, 0, GameCanvas.width, boxes[3][2] + boxes[3][4]);
                    for (int k = 0; k < equipSlotNames.length; k++) {
                        // Five slot tabs 38 pixels wide, placed every 36 pixels, so neighbours
                        // overlap by 2.
                        drawTextPanel(g, equipSlotNames[k], new int[] { 0, boxes[3][1] + k * 36, boxes[3][2], 38, boxes[3][4] }, k == categoryCursor[0], 0);
                    }
                    drawHero(g, boxes[1]);
                    // item is the row under the list cursor; pendingSelect is only set for a
                    // non-empty list.
                    if (pendingSelect) {
                        // Lines are prefixed with a colour code: 0 normal, 1 green, 2 grey, 3 white.
                        Vector lines = new Vector();
                        lines.addElement(String.valueOf(0) + "< " + item.getName() + " >");
                        // The description is cut into 9-character lines: 20 characters give two
                        // full lines and one of 2.
                        int rowCount = detailText.length() / 9;
                        if (detailText.length() % 9 != 0) {
                            rowCount++;
                        }
                        for (int n = 0; n < rowCount; n++) {
                            int start = n * 9;
                            int end = start + 9;
                            lines.addElement(String.valueOf(0) + detailText.substring(start, end > detailText.length() ? detailText.length() : end));
                        }
                        // Each of the 10 attribute rows is [0] an id or -1 when empty, [1] a
                        // value, [2] a flag; kind-0 attributes are white, others green when the
                        // flag is 1 and grey otherwise.
                        for (int n = 0; n < 10; n++) {
                            if (item.attributes[n][0] > -1) {
                                if (GameData.attributeKind(item.attributes[n][0]) == 0) {
                                    lines.addElement(String.valueOf(3) + Item.attributeName(item.attributes[n][0]) + item.attributes[n][1]);
                                } else if (item.attributes[n][2] == 1) {
                                    lines.addElement(String.valueOf(1) + Item.attributeName(item.attributes[n][0]) + item.attributes[n][1]);
                                } else {
                                    lines.addElement(String.valueOf(2) + Item.attributeName(item.attributes[n][0]) + item.attributes[n][1]);
                                }
                            }
                        }
                        if (item.hasSetBonus()) {
                            lines.addElement(String.valueOf(3) + bonusSlotLabels[5] + bonusSlotLabels[item.getSetSlot()] + GameData.suffix(generatingElement[item.setIndex]));
                        }
                        // popup is the cached box of layout (1,1,1); its y and height are set here
                        // before any use, so values from another popup do not carry over.
                        int[][] popup = getSprites(1, 1, 1);
                        // One extra line for the buttons plus 4 pixels: 5 lines at lineHeight 14
                        // give 88, centred by (height - 88) >> 1, since - binds tighter than >>.
                        int popupHeight = (lines.size() + 1) * GameCanvas.lineHeight + 4;
                        popup[0][2] = GameCanvas.height - popupHeight >> 1;
                        popup[0][4] = popupHeight;
                        GameData.fillTranslucent(g, popup[0][1], popup[0][2], popup[0][3], popup[0][4], -536264124);
                        detailText = null;
                        for (int j = 0; j < lines.size(); j++) {
                            detailText = (String) lines.elementAt(j);
                            switch (detailText.charAt(0)) {
                                case '0':
                                    g.setColor(13814389);
                                    break;
                                case '1':
                                    g.setColor(65280);
                                    break;
                                case '2':
                                    g.setColor(8421504);
                                    break;
                                case '3':
                                    g.setColor(16777215);
                                    break;
                                default:
                                    break;
                            }
                            g.drawString(detailText.substring(1), popup[0][1] + (popup[0][3] >> 1), popup[0][2] + j * GameCanvas.lineHeight, 17);
                        }
                        g.setColor(confirmCursor[0] == 0 ? 8907774 : 13814389);
                        // The buttons sit on the bottom line: [0] on the left, [1] 6 pixels after
                        // it, each framed by two rounded rectangles and highlighted when
                        // confirmCursor matches; [2] is right-aligned.
                        g.drawString(buttonLabels[0], popup[0][1] + 4, popup[0][2] + popup[0][4] - 4, 36);
                        g.drawRoundRect(popup[0][1] + 2, popup[0][2] + popup[0][4] - 4 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(buttonLabels[0]) + 4, GameCanvas.lineHeight + 2, 4, 4);
                        g.drawRoundRect(popup[0][1] + 3, popup[0][2] + popup[0][4] - 3 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(buttonLabels[0]) + 2, GameCanvas.lineHeight, 4, 4);
                        g.setColor(confirmCursor[0] == 1 ? 8907774 : 13814389);
                        g.drawString(buttonLabels[1], popup[0][1] + 4 + GameConstants.FONT.stringWidth(buttonLabels[0]) + 6, popup[0][2] + popup[0][4] - 4, 36);
                        g.drawRoundRect(popup[0][1] + 4 + GameConstants.FONT.stringWidth(buttonLabels[0]) + 4, popup[0][2] + popup[0][4] - 4 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(buttonLabels[1]) + 4, GameCanvas.lineHeight + 2, 4, 4);
                        g.drawRoundRect(popup[0][1] + 4 + GameConstants.FONT.stringWidth(buttonLabels[0]) + 5, popup[0][2] + popup[0][4] - 3 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(buttonLabels[1]) + 2, GameCanvas.lineHeight, 4, 4);
                        g.setColor(13814389);
                        g.drawString(buttonLabels[2], popup[0][1] + popup[0][3] - 4, popup[0][2] + popup[0][4] - 4, 40);
                        // Corner pieces from layout (1,1) parts 2 to 5 are 24-pixel boxes placed 3
                        // pixels outside each corner.
                        drawLayoutAt(g, 1, 1, 2, new int[] { 0, popup[0][1] - 3, popup[0][2] - 3, 24, 24 });
                        drawLayoutAt(g, 1, 1, 3, new int[] { 0, popup[0][1] + popup[0][3] - 21, popup[0][2] - 3, 24, 24 });
                        drawLayoutAt(g, 1, 1, 4, new int[] { 0, popup[0][1] - 3, popup[0][2] + popup[0][4] - 21, 24, 24 });
                        drawLayoutAt(g, 1, 1, 5, new int[] { 0, popup[0][1] + popup[0][3] - 21, popup[0][2] + popup[0][4] - 21, 24, 24 });
                    }
                    if (dropConfirm) {
                        drawMessage(g, "\u4e22\u5f03\u88c5\u5907\u5417\uff1f", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (levelTooLow) {
                        drawMessage(g, "\u7b49\u7ea7\u4e0d\u591f\uff01", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (unequipConfirm) {
                        drawMessage(g, unequipPrompts[categoryCursor[0]], GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (unequipWarn) {
                        drawMessage(g, "\u672a\u88c5\u5907\u53ef\u5378\u8f7d\uff01", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (dropRefused) {
                        drawMessage(g, "\u5df2\u88c5\u5907\u4e0d\u53ef\u6254\u6389\uff01", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    break;
                }
            case 1:
                {
                    // Boxes of layout (1,2,0): [2] the level and two status lines, [3] the two-tab
                    // strip, [4] the list, [5] the icon.
                    int[][] boxes = getSprites(1, 2, 0);
                    drawLayout(g, 1, 2, 0);
                    drawFrame(g);
                    drawLabel(g, levelText, boxes[2][1], boxes[2][2], boxes[2][3], GameCanvas.lineHeight, false, 0);
                    drawLabel(g, statusLines[1], boxes[2][1], boxes[2][2] + GameCanvas.lineHeight, boxes[2][3], GameCanvas.lineHeight, false, 0);
                    drawLabel(g, statusLines[2], boxes[2][1], boxes[2][2] + GameCanvas.lineHeight * 2, boxes[2][3], GameCanvas.lineHeight, false, 0);
                    int type;
                    // For medicine types 6 and 5 an arrow (part 7) marks statusLines[2] or
                    // statusLines[1], two or one line heights below the level.
                    if (itemTabCursor[0] == 0 && medicineRows.length != 0 && ((type = GameData.medicineType(parseIndex(medicineRows[pagerOffset(medicineCursor)][0]))) == 6 || type == 5)) {
                        drawSprite(g, new int[] { 0, boxes[2][1] + boxes[2][3], boxes[2][2] + 3 + GameCanvas.lineHeight * (type == 6 ? 2 : 1), 10, 10 }, 0, 0, 7);
                    }
                    drawSeparator(g, 0, GameCanvas.width, boxes[3][2]);
                    drawSeparator(g, 0, GameCanvas.width, boxes[3][2] + boxes[3][4]);
                    for (int k = 0; k < itemTabLabels.length; k++) {
                        drawTextPanel(g, itemTabLabels[k], new int[] { 0, boxes[3][1] + k * 76, boxes[3][2], 76, boxes[3][4] }, k == itemTabCursor[0], 1);
                    }
                    int id = 0;
                    detailText = "";
                    switch (itemTabCursor[0]) {
                        case 0:
                            drawList(g, medicineCursor, boxes[4], medicineRows, 0);
                            if (medicineRows.length != 0) {
                                id = parseIndex(medicineRows[pagerOffset(medicineCursor)][0]);
                                detailText = GameData.medicineDescription(id);
                                drawIcon(g, boxes[5], 2, id);
                                break;
                            }
                            drawIcon(g, boxes[5], 2, -1);
                            break;
                        case 1:
                            drawList(g, itemStoneCursor, boxes[4], itemStoneRows, 0);
                            if (itemStoneRows.length != 0) {
                                int stoneKey = parseIndex(itemStoneRows[pagerOffset(itemStoneCursor)][0]);
                                // The stone list stores the stone key; icon and description come
                                // from the stone's kind, stone[0].
                                id = ((int[]) game.stones.get(String.valueOf(stoneKey)))[0];
                                detailText = GameData.stoneTexts[(id << 1) + 1];
                                drawIcon(g, boxes[5], 6, id);
                                break;
                            }
                            drawIcon(g, boxes[5], 6, -1);
                            break;
                        default:
                            break;
                    }
                    drawHero(g, boxes[1]);
                    if (pendingSelect) {
                        Vector lines = new Vector();
                        int rowCount = detailText.length() / 9;
                        if (detailText.length() % 9 != 0) {
                            rowCount++;
                        }
                        for (int n = 0; n < rowCount; n++) {
                            int start = n * 9;
                            int end = start + 9;
                            lines.addElement(String.valueOf(0) + detailText.substring(start, end > detailText.length() ? detailText.length() : end));
                        }
                        // Stone popups list each attribute id from index 2 onward that is 0 or
                        // more, followed by the stone's value.
                        if (itemTabCursor[0] == 1) {
                            int[] stone = (int[]) game.stones.get(String.valueOf(parseIndex(itemStoneRows[pagerOffset(itemStoneCursor)][0])));
                            for (int n = 2; n < stone.length; n++) {
                                if (stone[n] >= 0) {
                                    lines.addElement(String.valueOf(1) + GameData.attributeNames[stone[n]] + stone[1]);
                                }
                            }
                        }
                        int[][] popup = getSprites(1, 1, 1);
                        // Only the medicine popup reserves a line for buttons; the stone popup has
                        // none.
                        int popupHeight = (lines.size() + (itemTabCursor[0] == 0 ? 1 : 0)) * GameCanvas.lineHeight + 4;
                        popup[0][2] = GameCanvas.height - popupHeight >> 1;
                        popup[0][4] = popupHeight;
                        GameData.fillTranslucent(g, popup[0][1], popup[0][2], popup[0][3], popup[0][4], -536264124);
                        detailText = null;
                        for (int n = 0; n < lines.size(); n++) {
                            detailText = (String) lines.elementAt(n);
                            switch (detailText.charAt(0)) {
                                case '0':
                                    g.setColor(13814389);
                                    break;
                                case '1':
                                    g.setColor(65280);
                                    break;
                                case '2':
                                    g.setColor(8421504);
                                    break;
                                default:
                                    break;
                            }
                            g.drawString(detailText.substring(1), popup[0][1] + (popup[0][3] >> 1), popup[0][2] + n * GameCanvas.lineHeight, 17);
                        }
                        if (itemTabCursor[0] == 0) {
                            g.setColor(confirmCursor[0] == 0 ? 8907774 : 13814389);
                            g.drawString(actionLabels[0], popup[0][1] + 4, popup[0][2] + popup[0][4] - 4, 36);
                            g.drawRoundRect(popup[0][1] + 2, popup[0][2] + popup[0][4] - 4 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(actionLabels[0]) + 4, GameCanvas.lineHeight + 2, 4, 4);
                            g.drawRoundRect(popup[0][1] + 3, popup[0][2] + popup[0][4] - 3 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(actionLabels[0]) + 2, GameCanvas.lineHeight, 4, 4);
                            g.setColor(confirmCursor[0] == 1 ? 8907774 : 13814389);
                            g.drawString(actionLabels[1], popup[0][1] + 4 + GameConstants.FONT.stringWidth(actionLabels[0]) + 6, popup[0][2] + popup[0][4] - 4, 36);
                            g.drawRoundRect(popup[0][1] + 4 + GameConstants.FONT.stringWidth(actionLabels[0]) + 4, popup[0][2] + popup[0][4] - 4 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(actionLabels[1]) + 4, GameCanvas.lineHeight + 2, 4, 4);
                            g.drawRoundRect(popup[0][1] + 4 + GameConstants.FONT.stringWidth(actionLabels[0]) + 5, popup[0][2] + popup[0][4] - 3 - GameCanvas.lineHeight, GameConstants.FONT.stringWidth(actionLabels[1]) + 2, GameCanvas.lineHeight, 4, 4);
                            g.setColor(13814389);
                            g.drawString(buttonLabels[2], popup[0][1] + popup[0][3] - 4, popup[0][2] + popup[0][4] - 4, 40);
                        }
                        drawLayoutAt(g, 1, 1, 2, new int[] { 0, popup[0][1] - 3, popup[0][2] - 3, 24, 24 });
                        drawLayoutAt(g, 1, 1, 3, new int[] { 0, popup[0][1] + popup[0][3] - 21, popup[0][2] - 3, 24, 24 });
                        drawLayoutAt(g, 1, 1, 4, new int[] { 0, popup[0][1] - 3, popup[0][2] + popup[0][4] - 21, 24, 24 });
                        drawLayoutAt(g, 1, 1, 5, new int[] { 0, popup[0][1] + popup[0][3] - 21, popup[0][2] + popup[0][4] - 21, 24, 24 });
                    }
                    // Picker overlay from layout (1,3,1): slots[0] is the text area and slots 1 to
                    // 5 are the shortcut slots. Slots 0 and 1 show medicines with their counts,
                    // slot 2 the auto-mode state, and slots 3 and 4 the skills stored in
                    // shortcuts[2] and shortcuts[3], as icon id - 2.
                    if (shortcutPicker) {
                        int[][] slots = getSprites(1, 3, 1);
                        GameData.fillTranslucent(g, slots[0][1], slots[0][2], slots[0][3], slots[0][4], -536264124);
                        // id is the medicine under the list cursor, set by the tab switch above.
                        drawWrapped(g, GameData.medicineName(id), detailText, slots[0]);
                        for (int m = 0; m < GameData.shortcuts.length; m++) {
                            if (m <= 1) {
                                drawIcon(g, slots[m + 1], 2, GameData.shortcuts[m]);
                                if (GameData.shortcuts[m] >= 0) {
                                    g.setColor(13814389);
                                    g.drawString(String.valueOf(GameData.medicineCount(GameData.shortcuts[m])), slots[m + 1][1], slots[m + 1][2] + slots[m + 1][4], 36);
                                }
                            } else if (m == 2) {
                                drawIcon(g, slots[m + 1], 4, game.autoMode ? 0 : 1);
                            } else if (m >= 3) {
                                drawIcon(g, slots[m + 1], 3, GameData.shortcuts[m - 1] - 2);
                            }
                            if (m == shortcutCursor[0]) {
                                g.setColor(8907774);
                                g.drawRect(slots[m + 1][1], slots[m + 1][2], slots[m + 1][3], slots[m + 1][4]);
                            }
                        }
                        // The cursor outline is drawn again after the overlay layout so it stays
                        // on top, doubled into a 2-pixel border.
                        drawLayout(g, 1, 3, 1);
                        for (int m = 0; m < GameData.shortcuts.length; m++) {
                            if (m == shortcutCursor[0]) {
                                g.setColor(8907774);
                                g.drawRect(slots[m + 1][1], slots[m + 1][2], slots[m + 1][3], slots[m + 1][4]);
                                g.drawRect(slots[m + 1][1] - 1, slots[m + 1][2] - 1, slots[m + 1][3], slots[m + 1][4]);
                            }
                        }
                    }
                    if (this.shortcutConfirm) {
                        drawMessage(g, "\u8bbe\u7f6e\u5feb\u6377\u836f\u54c1\u5417\uff1f", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    break;
                }
            case 2:
                {
                    // Boxes of layout (1,3,0): [2] the level and skill-point line, [3] skills 2 to
                    // 5, [4] skills 6 to 8.
                    int[][] boxes = getSprites(1, 3, 0);
                    drawLayout(g, 1, 3, 0);
                    drawFrame(g);
                    drawLabel(g, levelText, boxes[2][1], boxes[2][2], (boxes[2][3] >> 1) - 3, GameCanvas.lineHeight, false, 0);
                    drawLabel(g, statLabels[14] + String.valueOf(game.stats[16]), boxes[2][1] + (boxes[2][3] >> 1), boxes[2][2], (boxes[2][3] >> 1) - 3, GameCanvas.lineHeight, false, 0);
                    g.setColor(13814389);
                    g.fillRect(boxes[3][1], boxes[3][2] - 2, boxes[3][3], 2);
                    g.setColor(0);
                    g.drawRect(boxes[3][1], boxes[3][2] - 2, boxes[3][3], 2);
                    // Icons centre at 1/8, 3/8, 5/8 and 7/8 of the row width: x starts at width /
                    // 8 and steps by width / 4.
                    int x = boxes[3][1] + (boxes[3][3] >> 3);
                    int y = boxes[3][2] + 2;
                    for (int n = 0; n < 4; n++) {
                        int skill = 2 + n;
                        drawIcon(g, new int[] { 0, x - 10, y, 20, 20 }, 3, n);
                        g.setColor(skillCursor[0] == n && shortcutMode ? 8907774 : 13814389);
                        String name = GameData.skillName(0, skill);
                        // Names longer than 2 characters are cut to 2 characters plus "..".
                        g.drawString(name.length() > 2 ? name.substring(0, 2) + ".." : name, x, y + 20 + (GameCanvas.lineHeight >> 1) + GameCanvas.textOffset, 65);
                        // Outside shortcutMode the current skill's level box is highlighted, with
                        // arrow 1 while points remain; in shortcutMode its name is highlighted
                        // instead.
                        drawLabel(g, " " + GameData.skillLevel(0, skill), x - (boxes[3][3] >> 3), boxes[3][2] + boxes[3][4] - GameCanvas.lineHeight, (boxes[3][3] >> 2) - 3, GameCanvas.lineHeight, skillCursor[0] == n && !shortcutMode,
                                skillCursor[0] == n && !shortcutMode && game.stats[16] > 0 ? 1 : -1);
                        if (skillCursor[0] == n) {
                            // The arrow bobs through tick % 4. The tick runs down while
                            // shortcutMode is off, so the remainder can be negative and move the
                            // arrow up instead of down.
                            int tick = shortcutMode ? animTick++ : animTick--;
                            GameData.drawRegion(g, images[5], 101, 0, 9, 6, x - 20, y + 10 + tick % 4, 20, shortcutMode ? 2 : 0);
                        }
                        x += boxes[3][3] >> 2;
                    }
                    g.setColor(13814389);
                    g.fillRect(boxes[4][1], boxes[4][2] - 2, boxes[4][3], 2);
                    g.setColor(0);
                    g.drawRect(boxes[4][1], boxes[4][2] - 2, boxes[4][3], 2);
                    x = boxes[4][1] + (boxes[4][3] >> 3);
                    y = boxes[4][2] + 2;
                    // Second row: cursor positions 4 to 6, skill ids 6 to 8, icons 4 to 6.
                    for (int n = 0; n < 3; n++) {
                        int skill = 6 + n;
                        drawIcon(g, new int[] { 0, x - 10, y, 20, 20 }, 3, n + 4);
                        g.setColor(skillCursor[0] - 4 == n && shortcutMode ? 8907774 : 13814389);
                        String name = GameData.skillName(0, skill);
                        g.drawString(name.length() > 2 ? name.substring(0, 2) + ".." : name, x, y + 20 + (GameCanvas.lineHeight >> 1) + GameCanvas.textOffset, 65);
                        drawLabel(g, " " + GameData.skillLevel(0, skill), x - (boxes[4][3] >> 3), boxes[4][2] + boxes[4][4] - GameCanvas.lineHeight, (boxes[4][3] >> 2) - 3, GameCanvas.lineHeight, skillCursor[0] - 4 == n && !shortcutMode,
                                skillCursor[0] - 4 == n && !shortcutMode && game.stats[16] > 0 ? 1 : -1);
                        if (skillCursor[0] - 4 == n) {
                            int tick = shortcutMode ? animTick++ : animTick--;
                            GameData.drawRegion(g, images[5], 101, 0, 9, 6, x - 20, y + 10 + tick % 4, 20, shortcutMode ? 2 : 0);
                        }
                        x += boxes[4][3] >> 2;
                    }
                    if (shortcutPicker) {
                        int[][] slots = getSprites(1, 3, 1);
                        GameData.fillTranslucent(g, slots[0][1], slots[0][2], slots[0][3], slots[0][4], -536264124);
                        // The description template has two 'N' placeholders for the skill's values.
                        String template = GameData.skillDescription(0, skillCursor[0] + 2);
                        // The template needs at least two 'N': the first becomes the skill level
                        // and the last the power, and any between stay as they are. With only one,
                        // first equals last and substring(first + 1, last) throws.
                        int first = template.indexOf('N');
                        int last = template.lastIndexOf('N');
                        String text = template.substring(0, first) + GameData.skillLevel(0, skillCursor[0] + 2)
                                + template.substring(first + 1, last) + GameData.skillPower(0, skillCursor[0] + 2)
                                + template.substring(last + 1);
                        drawWrapped(g, GameData.skillName(0, skillCursor[0] + 2), text, slots[0]);
                        for (int m = 0; m < GameData.shortcuts.length; m++) {
                            if (m <= 1) {
                                drawIcon(g, slots[m + 1], 2, GameData.shortcuts[m]);
                                if (GameData.shortcuts[m] >= 0) {
                                    g.setColor(13814389);
                                    g.drawString(String.valueOf(GameData.medicineCount(GameData.shortcuts[m])), slots[m + 1][1], slots[m + 1][2] + slots[m + 1][4], 36);
                                }
                            } else if (m == 2) {
                                drawIcon(g, slots[m + 1], 4, game.autoMode ? 0 : 1);
                            } else if (m >= 3) {
                                drawIcon(g, slots[m + 1], 3, GameData.shortcuts[m - 1] - 2);
                            }
                        }
                        drawLayout(g, 1, 3, 1);
                        for (int m = 0; m < GameData.shortcuts.length; m++) {
                            if (m == shortcutCursor[0]) {
                                g.setColor(8907774);
                                g.drawRect(slots[m + 1][1], slots[m + 1][2], slots[m + 1][3], slots[m + 1][4]);
                                g.drawRect(slots[m + 1][1] - 1, slots[m + 1][2] - 1, slots[m + 1][3], slots[m + 1][4]);
                            }
                        }
                    }
                    if (this.shortcutConfirm) {
                        drawMessage(g, "\u8bbe\u7f6e\u5feb\u6377\u6280\u80fd\u5417\uff1f", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (skillError) {
                        drawMessage(g, "\u6b64\u6280\u80fd\u4e0d\u662f\u4e3b\u52a8\u6280\u80fd\uff01", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    break;
                }
            case 3:
                {
                    getSprites(1, 4, 0);
                    for (int j = 0; j < mapNamePositions.length; j++) {
                        if (j == GameCanvas.mapIndex) {
                            g.setColor(8907774);
                        } else {
                            g.setColor(13814389);
                        }
                        // mapNamePositions gives a fixed screen position for each map name, indexed
                        // like mapOrder. The current map is highlighted.
                        g.drawString(GameData.mapNames[mapOrder[j]], mapNamePositions[j][0], mapNamePositions[j][1], 20);
                        g.setColor(13814389);
                        // Each map name gets a rounded frame as wide as the name.
                        g.drawRoundRect(mapNamePositions[j][0] - 1, mapNamePositions[j][1] - 1, GameConstants.FONT.stringWidth(GameData.mapNames[mapOrder[j]]), GameCanvas.lineHeight, 4, 4);
                    }
                    drawFrame(g);
                    break;
                }
            case 4:
                {
                    // Boxes of layout (1,5,0): [1] the list, [2] the title position.
                    int[][] boxes = getSprites(1, 5, 0);
                    drawLayout(g, 1, 5, 0);
                    drawFrame(g);
                    GameData.drawOutlinedString(g, "\u4efb\u52a1\u5217\u8868:", boxes[2][1], boxes[2][2] + 3, 20, 13814389, 0);
                    drawBox(g, boxes[1]);
                    drawList(g, taskCursor, boxes[1], taskRows, 1);
                    if (detailOpen) {
                        int[][] popup = getSprites(1, 5, 1);
                        // The popup box of layout (1,5,1) gets a translucent fill and the
                        // description of the row under taskCursor.
                        GameData.fillTranslucent(g, popup[0][1], popup[0][2], popup[0][3], popup[0][4], -1610005948);
                        drawLayout(g, 1, 5, 1);
                        drawWrapped(g, "\u4efb\u52a1\u8bf4\u660e", taskRows[pagerOffset(taskCursor)][1], popup[0]);
                    }
                    break;
                }
            case 5:
                {
                    // Boxes of layout (1,6,0): [1] sound label, [2] save label, [3] exit label,
                    // [4] the on/off options, [5] and [6] the two save slots.
                    int[][] boxes = getSprites(1, 6, 0);
                    drawLayout(g, 1, 6, 0);
                    drawFrame(g);
                    drawSeparator(g, 0, GameCanvas.width, boxes[1][2] - 4);
                    drawSeparator(g, 0, GameCanvas.width, boxes[2][2] - 4);
                    drawSeparator(g, 0, GameCanvas.width, boxes[2][2] + boxes[2][4] + 4);
                    drawSeparator(g, 0, GameCanvas.width, boxes[3][2] - 4);
                    g.setColor(13814389);
                    // Without inSaveMenu only the load heading, the save label and the slots
                    // appear; sound and exit are hidden.
                    if (!inSaveMenu) {
                        g.drawString(systemLabels[3], boxes[4][1], boxes[4][2], 20);
                    } else {
                        g.drawString(systemLabels[0], boxes[1][1] + (boxes[1][3] >> 1), boxes[1][2] + (boxes[1][4] >> 1) + GameCanvas.textOffset, 65);
                    }
                    g.drawString(systemLabels[1], boxes[2][1] + (boxes[2][3] >> 1), boxes[2][2] + (boxes[2][4] >> 1) + GameCanvas.textOffset, 65);
                    if (inSaveMenu) {
                        g.drawString(systemLabels[2], boxes[3][1] + (boxes[3][3] >> 1), boxes[3][2] + (boxes[3][4] >> 1) + GameCanvas.textOffset, 65);
                        if (systemCursor[0] == 2) {
                            g.setColor(8907774);
                            g.drawRoundRect(boxes[3][1], boxes[3][2], boxes[3][3], boxes[4][4], 4, 4);
                        }
                    }
                    if (inSaveMenu) {
                        // Each option is two characters plus 2 pixels wide and the second starts
                        // three characters in; the filled box shows the current musicOn state and
                        // the outline the soundCursor choice.
                        int optionWidth = (GameCanvas.charWidth << 1) + 2;
                        if (musicOn) {
                            g.setColor(4605745);
                            g.fillRect(boxes[4][1], boxes[4][2], optionWidth + 1, boxes[4][4] + 1);
                            g.setColor(0);
                            g.drawRect(boxes[4][1], boxes[4][2], optionWidth + 1, boxes[4][4] + 1);
                        } else {
                            g.setColor(4605745);
                            g.fillRect(boxes[4][1] + 3 * GameCanvas.charWidth, boxes[4][2], optionWidth + 1, boxes[4][4] + 1);
                            g.setColor(0);
                            g.drawRect(boxes[4][1] + 3 * GameCanvas.charWidth, boxes[4][2], optionWidth + 1, boxes[4][4] + 1);
                        }
                        g.setColor(13814389);
                        g.drawString(onOffLabels[0], boxes[4][1] + 1, boxes[4][2] + 1, 20);
                        g.drawString(onOffLabels[1], boxes[4][1] + 3 * GameCanvas.charWidth + 1, boxes[4][2] + 1, 20);
                        if (systemCursor[0] == 0 && !skipNext) {
                            if (soundCursor[0] == 0) {
                                g.setColor(8907774);
                                g.drawRoundRect(boxes[4][1], boxes[4][2], optionWidth + 1, boxes[4][4] + 1, 4, 4);
                            } else {
                                g.setColor(8907774);
                                g.drawRoundRect(boxes[4][1] + 3 * GameCanvas.charWidth, boxes[4][2], optionWidth + 1, boxes[4][4] + 1, 4, 4);
                            }
                        }
                    }
                    for (int j = 0; j < 2; j++) {
                        int k = 5 + j;
                        drawBox(g, new int[] { 0, boxes[k][1] - 1, boxes[k][2] - 1, boxes[k][3] + 2, boxes[k][4] + 2 });
                        // A slot is outlined only while the save row is current.
                        if (systemCursor[0] == 1 && j == slotCursor[0]) {
                            g.setColor(8907774);
                            g.drawRoundRect(boxes[k][1], boxes[k][2], boxes[k][3], boxes[k][4], 4, 4);
                        }
                        // Slot info exists only for slots marked present in slotUsed.
                        if (slotUsed[j]) {
                            g.setColor(13814389);
                            g.drawString(saveSlotInfo[j][0], boxes[k][1] + (boxes[k][3] >> 1), boxes[k][2], 17);
                            g.drawString(saveSlotInfo[j][1], boxes[k][1], boxes[k][2] + GameCanvas.lineHeight, 20);
                            g.drawString(saveSlotInfo[j][2], boxes[k][1], boxes[k][2] + GameCanvas.lineHeight * 2, 20);
                        }
                    }
                    if (overwriteConfirm) {
                        drawMessage(g, confirmTexts[0], GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (noSaveConfirm) {
                        drawMessage(g, confirmTexts[1], GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (loadConfirm) {
                        drawMessage(g, "\u8bfb\u53d6\u5f53\u524d\u8bb0\u5f55\u5417\uff1f", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (loadingNow) {
                        drawMessage(g, saveTexts[1], GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (savingNow) {
                        drawMessage(g, saveTexts[0], GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (emptySlotWarn) {
                        drawMessage(g, "\u65e0\u8bb0\u5f55\uff0c\u4e0d\u53ef\u8bfb\u53d6\uff01", GameCanvas.centerX, GameCanvas.centerY);
                    }
                    if (confirmExit) {
                        drawMessage(g, exitPrompt, GameCanvas.centerX, GameCanvas.centerY);
                    }
                    break;
                }
            default:
                break;
        }
        g.setColor(color);
    }

    /**
     * Filled panel with a black border and a 1-pixel square in each corner.
     */
    private static void drawBox(Graphics g, int[] box) {
        g.setColor(4605745);
        g.fillRect(box[1], box[2], box[3], box[4]);
        g.setColor(0);
        g.drawRect(box[1], box[2], box[3], box[4]);
        g.drawRect(box[1], box[2], 1, 1);
        g.drawRect(box[1] + box[3] - 2, box[2], 1, 1);
        g.drawRect(box[1], box[2] + box[4] - 2, 1, 1);
        g.drawRect(box[1] + box[3] - 2, box[2] + box[4] - 2, 1, 1);
    }

    // Rows start with "<id> "; returns the id.
    private static int parseIndex(String row) {
        // A non-numeric prefix prints the trace and returns 0, the key of entry 0. The row must
        // contain a space.
        try {
            return Integer.parseInt(row.substring(0, row.indexOf(' ')), 10);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Left-pads s with spaces to width; null or empty becomes width spaces, and a string already
     * that long or longer comes back unchanged. Example: "3" to 6 gives five spaces, then 3.
     */
    private static String padTo(String s, int width) {
        if (s == null || s.length() == 0) {
            s = "";
            for (int i = 0; i < width; i++) {
                s = s + " ";
            }
        }
        int length = s.length();
        if (length < width) {
            for (int j = 0; j < width - length; j++) {
                s = " " + s;
            }
            return s;
        }
        return s;
    }

    /**
     * Copies a Vector whose every element must be a String.
     */
    private static String[] toArray(Vector vector) {
        String[] strings = new String[vector.size()];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = (String) vector.elementAt(i);
        }
        return strings;
    }

    /**
     * Turns a Vector of row Vectors into String[][] and empties the input, so callers may reuse
     * it.
     */
    private String[][] toRows(Vector vector) {
        String[][] rows = new String[vector.size()][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = toArray((Vector) vector.elementAt(i));
        }
        vector.removeAllElements();
        return rows;
    }

    // Draws the text part left-aligned and the trailing numeric columns right-aligned at rightX.
    private void drawSplitText(Graphics g, String s, int x, int y, int rightX) {
        Vector columns = new Vector();
        // Scans from the end for the last character that is not a digit, space or '/'; everything
        // up to it is the text part. Example: "Sword 3 120" splits into "Sword" and " 3 120",
        // whose columns "3" and "120" are padded to 6 and drawn as "     3   120" ending at
        // rightX. A string of only digits, spaces and '/' draws nothing.
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (!Character.isDigit(c) && c != ' ' && c != '/') {
                String head = s.substring(0, i + 1);
                if (head.length() != 0) {
                    g.drawString(head, x, y, 20);
                }
                String tail = s.substring(i + 1);
                if (tail.length() == 0) {
                    return;
                }
                int end = tail.length();
                // Columns are collected right to left, each being the text after a space.
                for (int k = tail.length() - 1; k >= 0; k--) {
                    if (tail.charAt(k) == ' ') {
                        columns.addElement(tail.substring(k + 1, end));
                        end = k;
                    }
                }
                String joined = "";
                String[] parts = toArray(columns);
                for (int k = parts.length - 1; k >= 0; k--) {
                    // Fractions such as "2/3" are kept unpadded.
                    if (parts[k].indexOf('/') == -1) {
                        parts[k] = padTo(parts[k], 6);
                    }
                    joined = joined + parts[k];
                }
                // Anchor 24 is TOP | RIGHT, so the columns end at rightX.
                g.drawString(joined, rightX, y, 24);
                return;
            }
        }
    }

    /**
     * At exactly the screen centre it draws a boxed message in the cached message box of layout
     * (0,0,12); at any other point it just draws the text centred there, as drawList does for an
     * empty list.
     */
    public final void drawMessage(Graphics g, String text, int posX, int posY) {
        if (posX == GameCanvas.centerX && posY == GameCanvas.centerY) {
            int[][] sprites = getSprites(0, 0, 12);
            GameData.fillTranslucent(g, sprites[0][1], sprites[0][2], sprites[0][3], sprites[0][4], -536264124);
            g.setColor(16776960);
            g.drawRect(sprites[0][1], sprites[0][2], sprites[0][3], sprites[0][4]);
            drawLayout(g, 0, 0, 12);
            g.setColor(16777215);
            g.drawString(text, sprites[0][1] + (sprites[0][3] >> 1), sprites[0][2] + (sprites[0][4] >> 1) + GameCanvas.textOffset, 65);
            return;
        }
        g.setColor(13814389);
        g.drawString(text, posX, posY + GameCanvas.textOffset, 65);
    }

    /**
     * Draws the play overlay each frame: the slide animation, the shortcut bar, the portrait with
     * two bars, the minimap in GameCanvas states 0 and 3, and the hit counter.
     */
    public final void drawHud(Graphics g) {
        switch (slideDir) {
            case 0:
                slideOffset += 4;
                if (slideOffset > 35) {
                    slideOffset = 35;
                    slideDir = -1;
                }
                break;
            case 1:
                slideOffset -= 3;
                if (slideOffset < 0) {
                    slideOffset = 0;
                    slideDir = -1;
                }
                break;
            default:
                break;
        }
        // At slideOffset 35 the shortcut bar is not drawn; the portrait below is shifted the other
        // way and disappears from 28. Sliding out from 0 passes 4, 8, ..., 32, then 36 clamped to
        // 35.
        if (slideOffset < 35) {
            g.translate(0, slideOffset);
            // Boxes of layout (3,0,0): [0] to [4] are the five 18-pixel shortcut slots, 24 pixels
            // apart.
            int[][] sprites = getSprites(3, 0, 0);
            for (int i = 0; i < GameData.shortcuts.length; i++) {
                if (i <= 1) {
                    drawIcon(g, sprites[i], 2, GameData.shortcuts[i]);
                    if (GameData.shortcuts[i] >= 0) {
                        g.setColor(13814389);
                        g.drawString(String.valueOf(GameData.medicineCount(GameData.shortcuts[i])), sprites[i][1], sprites[i][2] + sprites[i][4], 36);
                    }
                } else if (i == 2) {
                    drawIcon(g, sprites[i], 4, game.autoMode ? 0 : 1);
                } else if (i >= 3) {
                    drawIcon(g, sprites[i], 3, GameData.shortcuts[i - 1] - 2);
                    // Cooldown overlay, clipped to the remaining fraction.
                    if (GameData.shortcuts[i - 1] > 0 && game.skillCooldowns[GameData.shortcuts[i - 1]] > 0) {
                        // The cover is the remaining fraction of the slot: a cooldown of 30 of a
                        // maximum 60 on an 18-pixel slot covers the top 9 pixels.
                        int coverHeight = game.skillCooldowns[GameData.shortcuts[i - 1]] * sprites[i][4] / GameData.skillMaxCooldown(0, GameData.shortcuts[i - 1]);
                        g.setClip(sprites[i][1], sprites[i][2], sprites[i][3], coverHeight);
                        int offset = 0;
                        // Skill ids 2 to 4 have fixed horizontal offsets into images[4]; any other
                        // id keeps 0.
                        switch (GameData.shortcuts[i - 1]) {
                            case 2:
                                offset = 143;
                                break;
                            case 3:
                                offset = 125;
                                break;
                            case 4:
                                offset = 161;
                                break;
                            default:
                                break;
                        }
                        g.drawImage(images[4], sprites[i][1] - offset, sprites[i][2], 20);
                        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
                    }
                }
            }
            drawLayout(g, 3, 0, 0);
            g.translate(0, -slideOffset);
        }
        if (slideOffset < 28) {
            g.translate(0, -slideOffset);
            // Boxes of layout (3,0,2): [0] the portrait, [1] and [2] the 70 by 2 bars.
            int[][] sprites = getSprites(3, 0, 2);
            g.setClip(sprites[0][1], sprites[0][2], sprites[0][3], sprites[0][4]);
            g.setColor(0);
            g.fillRect(sprites[0][1], sprites[0][2], sprites[0][3], sprites[0][4]);
            g.drawImage(GameCanvas.faceImage, sprites[0][1], sprites[0][2], 0);
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            drawLayout(g, 3, 0, 2);
            g.setColor(14753053);
            // Bar width is current over maximum of the box width: stats[5] 30 of stats[7] 120 on
            // 70 pixels gives 17. stats[7] and stats[8] must not be 0.
            int hpWidth = game.stats[5] * sprites[1][3] / game.stats[7];
            g.fillRect(sprites[1][1], sprites[1][2], hpWidth, sprites[1][4]);
            g.setColor(23295);
            int mpWidth = game.stats[6] * sprites[2][3] / game.stats[8];
            g.fillRect(sprites[2][1], sprites[2][2], mpWidth, sprites[2][4]);
            g.translate(0, slideOffset);
        }
        if (GameCanvas.state == 0 || GameCanvas.state == 3) {
            g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
            // Boxes of layout (3,0,1): [0] the 49 by 49 minimap.
            int[][] sprites = getSprites(3, 0, 1);
            g.setColor(207146);
            g.drawRoundRect(sprites[0][1], sprites[0][2], sprites[0][3], sprites[0][4], 8, 8);
            blinkCount++;
            if (!GameCanvas.hideExits) {
                // Exit arrows: triples of { x, y, direction } in map coordinates.
                for (int j = MapData.exits[GameCanvas.mapIndex].length - 3; j >= 0; j -= 3) {
                    g.setColor(16776960);
                    // Map coordinates scale by box size over MapData size: in a 49-pixel box, x
                    // 640 on a 1280-wide map lands 24 pixels in.
                    int x = sprites[0][1] + MapData.exits[GameCanvas.mapIndex][j] * sprites[0][3] / MapData.width;
                    int y = sprites[0][2] + MapData.exits[GameCanvas.mapIndex][j + 1] * sprites[0][4] / MapData.height;
                    switch (MapData.exits[GameCanvas.mapIndex][j + 2]) {
                        case 0:
                            {
                                // Every fifth frame the tip moves one pixel in its own direction:
                                // 0 points left, 1 right, 2 up, 3 down.
                                int tip = x - (blinkCount % 5 == 0 ? 1 : 0);
                                g.fillTriangle(tip, y, tip + 6, y - 3, tip + 6, y + 3);
                                break;
                            }
                        case 1:
                            {
                                int tip = x + (blinkCount % 5 == 0 ? 1 : 0);
                                g.fillTriangle(tip, y, tip - 6, y - 3, tip - 6, y + 3);
                                break;
                            }
                        case 2:
                            {
                                int tip = y - (blinkCount % 5 == 0 ? 1 : 0);
                                g.fillTriangle(x, tip, x - 3, tip + 6, x + 3, tip + 6);
                                break;
                            }
                        case 3:
                            {
                                int tip = y + (blinkCount % 5 == 0 ? 1 : 0);
                                g.fillTriangle(x, tip, x - 3, tip - 6, x + 3, tip - 6);
                                break;
                            }
                        default:
                            break;
                    }
                }
            }
            Enumeration entities = GameCanvas.entities.elements();
            while (entities.hasMoreElements()) {
                Entity entity;
                // Entities with props[5] equal to 7 or props[0] above 26 are left off the map.
                if ((entity = (Entity) entities.nextElement()) != null && entity.props[5] != 7 && entity.props[0] <= 26) {
                    int x = sprites[0][1] + entity.props[1] * sprites[0][3] / MapData.width;
                    int y = sprites[0][2] + entity.props[2] * sprites[0][4] / MapData.height;
                    // Npcs and type 26 are drawn as magenta squares, all other entities as red
                    // crosses.
                    if (!(entity instanceof Npc) && entity.props[0] != 26) {
                        if (entity.props[0] != 27 && entity.props[0] != 28) {
                            g.setColor(16711680);
                            g.drawLine(x - 1, y - 1, x + 1, y + 1);
                            g.drawLine(x + 1, y - 1, x - 1, y + 1);
                        }
                        continue;
                    }
                    g.setColor(16711935);
                    g.fillRect(x - 1, y - 1, 2, 2);
                }
            }
            // The hero is a 3 by 3 green square, drawn after the others so it stays visible.
            int heroX = sprites[0][1] + GameCanvas.hero.props[1] * sprites[0][3] / MapData.width;
            int heroY = sprites[0][2] + GameCanvas.hero.props[2] * sprites[0][4] / MapData.height;
            g.setColor(65280);
            g.fillRect(heroX - 1, heroY - 1, 3, 3);
            drawLayout(g, 3, 0, 1);
        }
        // A changed hitCount shows the counter for the next 40 frames.
        if (lastHitCount != game.hitCount) {
            lastHitCount = game.hitCount;
            hitCountTimer = 40;
        }
        if (hitCountTimer-- > 0) {
            int[][] sprites = getSprites(3, 0, 3);
            drawLayout(g, 3, 0, 3);
            String digits = String.valueOf(game.hitCount);
            for (int k = 0; k < digits.length(); k++) {
                // Digits come from layer 0 group 5, one part per digit, placed 12 pixels apart;
                // charAt(k) - '0' gives the part.
                drawLayoutAt(g, 0, 5, digits.charAt(k) - '0', new int[] { 0, sprites[0][1] + k * 12, sprites[0][2], sprites[0][3], sprites[0][4] });
            }
        }
    }

    /**
     * Draws str right-aligned in box from images[11], a strip of 8-pixel cells: digits use cells 0
     * to 9 and '-' cell 10. Example: "-12" in a box ending at x 100 puts '2' at 93 with the image
     * at 77 so cell 2 shows, '1' at 85 and '-' at 77. Only digits and '-' are handled.
     */
    public static void drawNumbers(Graphics g, String str, int[] box) {
        int right = box[1] + box[3];
        int y = box[2];
        for (int k = str.length() - 1; k >= 0; k--) {
            int digit;
            switch (str.charAt(k)) {
                case '-':
                    digit = 10;
                    break;
                default:
                    digit = str.charAt(k) - '0';
                    break;
            }
            int x = right - (str.length() - k) * 8 + 1;
            g.setClip(x, y, 8, 7);
            g.drawImage(images[11], x - digit * 8, y, 20);
        }
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }

    /**
     * Fills the screen with the panel colour and draws layer 4 over it.
     */
    public static void fillBackground(Graphics g) {
        g.setColor(4605745);
        g.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        drawLayout(g, 4, 0, 0);
    }

    // Draws every visible frame of a layout, centred in the given box.
    public static void drawLayoutAt(Graphics g, int layer, int group, int part, int[] box) {
        int cx = box[1] + (box[3] >> 1);
        int cy = box[2] + (box[4] >> 1);
        int len = layoutData[layer][group][part].length;
        int i = 0;
        while (i < len) {
            short frame = layoutData[layer][group][part][i++];
            // Box frames are invisible; the index skips their dx and dy.
            if (spriteFrames[frame][0] < 0) {
                i++;
                i++;
                continue;
            }
            short transform;
            // A sixth entry is the transform handed to GameData.drawRegion; otherwise 0 is used.
            if (spriteFrames[frame].length > 5) {
                transform = spriteFrames[frame][5];
            } else {
                transform = 0;
            }
            short dx = layoutData[layer][group][part][i++];
            short dy = layoutData[layer][group][part][i++];
            // dx and dy place the frame's centre relative to the box centre, as in initSprites.
            GameData.drawRegion(g, images[spriteFrames[frame][0]], spriteFrames[frame][1], spriteFrames[frame][2], spriteFrames[frame][3], spriteFrames[frame][4], cx + dx - (spriteFrames[frame][3] >> 1),
                    cy + dy - (spriteFrames[frame][4] >> 1), 20, transform);
        }
    }

    /**
     * drawLayoutAt with the whole screen as the box, so offsets count from the screen centre.
     */
    public static void drawLayout(Graphics g, int layer, int group, int part) {
        drawLayoutAt(g, layer, group, part, new int[] { 0, 0, 0, GameCanvas.width, GameCanvas.height });
    }

    // Scroll bar on the right edge of a list box.
    private void drawPager(Graphics g, int[] box, byte[] cur, int barWidth) {
        int x = box[1] + box[3] - barWidth;
        int y = box[2];
        int height = box[4];
        int rows;
        if (cur[2] <= 0) {
            rows = 1;
        } else {
            // Total rows: 7 items in pages of 3 give (3 - 1) * 3 + 1 = 7.
            rows = (cur[2] - 1) * cur[3] + cur[4];
        }
        // Task, buy and sale lists outside the forge tab use track part 13; every other list uses
        // part 4.
        if (cur != taskCursor && cur != buyCursor && (cur != sellCursor || tabCursor == null || tabCursor[0] == 2)) {
            drawLayoutAt(g, 0, 0, 4, new int[] { 0, x, y, barWidth, height });
        } else {
            drawLayoutAt(g, 0, 0, 13, new int[] { 0, x, y, barWidth, height });
        }
        // Thumb height is (height - 2) / rows and each row moves it by step: height 60 with 7 rows
        // gives thumb 58 / 7 = 8 and step (58 - 8) / 6 = 8, so row 6 sits 48 pixels down.
        int thumb = (box[4] - 2) / rows;
        int step;
        if (rows > 1) {
            step = (box[4] - 2 - thumb) / (rows - 1);
        } else {
            step = thumb;
        }
        x += 2;
        y++;
        int offset = pagerOffset(cur) * step;
        int innerWidth = barWidth - 2;
        // An empty list shows a 10-pixel thumb at the top.
        if (cur[2] <= 0) {
            drawSprite(g, new int[] { 0, x, y, innerWidth - 2, 10 }, 0, 0, 3);
            return;
        }
        drawSprite(g, new int[] { 0, x, y + offset, innerWidth - 2, thumb }, 0, 0, 3);
    }

    // Paged cursor: [0] row in page, [1] page, [2] page count, [3] page size, [4] rows on the last page.
    private static void initPager(byte[] cur, int count, int pageSize) {
        cur[0] = 0;
        cur[1] = 0;
        // Example: 7 items in pages of 3 give 3 pages with 1 row on the last; 6 items give 2 pages
        // with a full last page of 3; 0 items give 0 pages and 0 rows.
        byte pages = (byte) (count / pageSize);
        if (count % pageSize != 0) {
            pages++;
        }
        cur[2] = pages;
        cur[3] = (byte) pageSize;
        byte lastRows = (byte) (count % pageSize);
        if (count != 0 && count % pageSize == 0) {
            lastRows = cur[3];
        }
        cur[4] = lastRows;
    }

    /**
     * Fits a paged cursor to a new item count while keeping it on a valid row; the page size
     * stays. Example with pages of 3: 7 items, cursor on the only row of page 2, count drops to 6.
     * The row steps back and wraps to 2, pages become 2, the page drops to 1 and the last page is
     * full, so the cursor lands on item 5, the new last item. A count of 0 empties the cursor.
     */
    private static void setPagerCount(byte[] cur, int count) {
        byte oldPages = cur[2];
        if (count == 0) {
            cur[0] = 0;
            cur[1] = 0;
            cur[2] = 0;
            cur[4] = 0;
            return;
        }
        // The row moves up only when the cursor is on the last row of the last page and the list
        // shrank.
        if (cur[1] == cur[2] - 1 && count < (cur[2] - 1) * cur[3] + cur[4] && cur[0] == cur[4] - 1) {
            cur[0] = --cur[0] < 0 ? (byte) (cur[3] - 1) : cur[0];
        }
        byte pages = (byte) (count / cur[3]);
        if (count % cur[3] != 0) {
            pages++;
        }
        cur[2] = pages;
        // When the page count fell, the page index moves back one, never below 0.
        if (pages < oldPages && count < (oldPages - 1) * cur[3] + cur[4]) {
            cur[1] = --cur[1] < 0 ? (byte) 0 : cur[1];
        }
        byte lastRows = (byte) (count % cur[3]);
        // A count that divides evenly gives a full last page.
        if (count % cur[3] == 0) {
            lastRows = cur[3];
        }
        cur[4] = lastRows;
    }

    /**
     * Moves a paged cursor up (1, or key code 50) or down (2, or 56), wrapping across pages and
     * from end to start. Select keys return -1 and 7 returns -2. Movement is ignored on an empty
     * list, while select and back still report.
     */
    private int pagerMove(byte[] cur, int key) {
        switch (key) {
            case 1:
            case 50:
                if (cur[2] <= 0) {
                    return 0;
                }
                cur[0]--;
                if (cur[0] < 0) {
                    cur[1]--;
                    if (cur[1] < 0) {
                        cur[1] = (byte) (cur[2] - 1);
                        // Up from the very first row wraps to the last row of the last page.
                        cur[0] = (byte) (cur[4] - 1);
                        break;
                    }
                    cur[0] = (byte) (cur[3] - 1);
                }
                break;
            case 2:
            case 56:
                if (cur[2] <= 0) {
                    return 0;
                }
                cur[0]++;
                // Down past the rows of this page goes to the next page, and from the last page
                // back to the first.
                if (cur[0] > pagerSize(cur) - 1) {
                    cur[0] = 0;
                    cur[1]++;
                    if (cur[1] > cur[2] - 1) {
                        cur[1] = 0;
                    }
                }
                break;
            case 5:
            case 6:
            case 53:
                return -1;
            case 7:
                return -2;
            default:
                break;
        }
        return 0;
    }

    /**
     * Rows on the current page; only the last page may be short.
     */
    private static byte pagerSize(byte[] cur) {
        if (cur[1] == cur[2] - 1) {
            return cur[4];
        }
        return cur[3];
    }

    /**
     * Item index from page and row: page 2, row 1 with pages of 3 is item 7.
     */
    private static byte pagerOffset(byte[] cur) {
        return (byte) (cur[1] * cur[3] + cur[0]);
    }

    // Styles: 0 name plus optional third column, 1 task list, 2 and 3 tables with a header line.
    private void drawList(Graphics g, byte[] cur, int[] area, String[][] rows, int style) {
        int color = g.getColor();
        int[] box = area;
        // Table styles draw a header with a line under it and shrink the list area by one line.
        if (style >= 2) {
            g.setColor(13814389);
            String header = "";
            if (style == 2) {
                header = "  \u540d\u79f0           \u719f\u7ec3\u5ea6  \u7b49\u7ea7";
            } else if (style == 3) {
                header = "  \u540d\u79f0           \u3000 \u6570\u91cf  \u4ef7\u683c";
            }
            g.drawString(header, box[1], box[2] + 2, 20);
            g.drawLine(box[1] + 10, box[2] + GameCanvas.lineHeight, box[1] + box[3] - 20, box[2] + GameCanvas.lineHeight);
            box = new int[area.length];
            box[0] = area[0];
            box[1] = area[1];
            box[2] = area[2] + GameCanvas.lineHeight + 1;
            box[3] = area[3] - 2;
            box[4] = area[4] - GameCanvas.lineHeight - 1;
        }
        // An empty list draws a centred placeholder through drawMessage's off-centre path.
        if (cur[2] <= 0) {
            drawMessage(g, "\u7a7a", box[1] + (box[3] >> 1), box[2] + (box[4] >> 1));
        } else {
            int x = box[1];
            int y = box[2];
            // Only the current page is drawn, from page * pageSize to that page's last row.
            int first = cur[1] * cur[3];
            int last = first + pagerSize(cur) - 1;
            int row = 0;
            for (int index = first; index <= last; index++, row++) {
                if (index <= rows.length - 1 && index >= 0) {
                    String text;
                    if (style != 2 && style != 3) {
                        if (style == 1) {
                            text = rows[index][0].substring(rows[index][0].indexOf(" ") + 1);
                        } else {
                            // Style 0 appends column [2] (price, count or blank) after the name;
                            // rows without it get a space.
                            text = rows[index][0].substring(rows[index][0].indexOf(" ") + 1) + (rows[index].length >= 3 ? rows[index][2] : " ");
                        }
                    } else {
                        // Table rows show the name, the quantity column [3], then the price column
                        // [2].
                        text = rows[index][0].substring(rows[index][0].indexOf(" ") + 1) + rows[index][3] + " " + rows[index][2];
                    }
                    // The highlight is the box width minus 13 pixels: x + w - 12 - (x + 2) + 1 = w
                    // - 13, leaving room for the 8-pixel scroll bar.
                    if (cur[0] == row && listFocus) {
                        g.setColor(4605745);
                        g.fillRect(x, y, x + box[3] - 8 - 4 - (x + 2) + 1, GameCanvas.lineHeight);
                        g.setColor(8907774);
                        g.drawRect(x, y, x + box[3] - 8 - 4 - (x + 2) + 1, GameCanvas.lineHeight);
                    }
                    if (style == 1) {
                        int taskId;
                        // Finished tasks are grey, main-line tasks green and other tasks in the
                        // normal text colour.
                        if (GameData.isTaskDone(taskId = parseIndex(rows[index][0]))) {
                            g.setColor(8947848);
                        } else if (!mainLineSuffix(taskId).equals("")) {
                            g.setColor(65280);
                        } else {
                            g.setColor(13814389);
                        }
                    } else if (cur != weaponCursor && cur != armorCursor && cur != bootsCursor && cur != ringCursor && cur != jadeCursor) {
                        g.setColor(13814389);
                    } else {
                        Item item;
                        if ((item = game.getItem(parseIndex(rows[index][0]))).getQuality() == 5) {
                            g.setColor(16776960);
                        } else if (item.isEnhanced()) {
                            g.setColor(65280);
                        } else {
                            g.setColor(16777215);
                        }
                    }
                    // Text starts 2 pixels in, and the number columns end 12 pixels before the
                    // right edge.
                    drawSplitText(g, text, x + 2, y + 2, x + box[3] - 8 - 4);
                    y += GameCanvas.lineHeight;
                }
            }
        }
        drawPager(g, box, cur, 8);
        g.setColor(color);
    }

    // Flat cursor: [0] index, [1] item count, [2] 1 when moved with up/down instead of left/right.
    private static void setPagerFlat(byte[] cur, int count, int vertical) {
        cur[0] = 0;
        cur[1] = (byte) count;
        cur[2] = (byte) vertical;
    }

    /**
     * Moves a flat cursor with wrap-around: horizontal cursors use 3 or 52 and 4 or 54, vertical
     * ones 1 or 50 and 2 or 56, and keys of the other axis are ignored. Returns -1 for select (5,
     * 6, 53), -2 for back (7), else 0. Example: with 5 entries, forward from 4 wraps to 0 and back
     * from 0 wraps to 4.
     */
    private static int pagerKey(byte[] cur, int key) {
        int result = 0;
        if (cur[2] == 0 && (key == 3 || key == 52) || cur[2] == 1 && (key == 1 || key == 50)) {
            cur[0] = --cur[0] < 0 ? (byte) (cur[1] - 1) : cur[0];
        }
        if (cur[2] == 0 && (key == 4 || key == 54) || cur[2] == 1 && (key == 2 || key == 56)) {
            cur[0] = ++cur[0] > cur[1] - 1 ? (byte) 0 : cur[0];
        }
        if (key != 6 && key != 5 && key != 53) {
            if (key == 7) {
                result = -2;
            }
        } else {
            result = -1;
        }
        return result;
    }
}
