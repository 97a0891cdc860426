package app.res;

/**
 * These are compile-time int constants, so javac copies each value into every class that reads it.
 * Editing a number here has no effect on a caller until that caller is recompiled too. Each
 * uppercase and lowercase letter has a base constant plus Zero and One variants. Only some letters
 * also have a Two variant. Code that walks these names per letter must handle a missing slot
 * instead of assuming four entries per letter.
 */
public final class DrawableIds {
    /**
     * Within the uppercase block the base values rise with the letter, from drawableA at
     * 2131231010 to drawableZ at 2131231197. The Zero, One and Two variants each form their own
     * separate rising run rather than sitting next to their base.
     */
    public static final int drawableA = 2131231010;
    public static final int drawableAZero = 2131231341;
    public static final int drawableAOne = 2131231679;
    public static final int drawableATwo = 2131231881;
    public static final int drawableB = 2131231032;
    public static final int drawableBZero = 2131231347;
    public static final int drawableBOne = 2131231680;
    public static final int drawableBTwo = 2131231890;
    public static final int drawableC = 2131231033;
    public static final int drawableCZero = 2131231349;
    public static final int drawableCOne = 2131231681;
    public static final int drawableCTwo = 2131231901;
    public static final int drawableD = 2131231036;
    public static final int drawableDZero = 2131231354;
    public static final int drawableDOne = 2131231683;
    public static final int drawableDTwo = 2131231902;
    public static final int drawableE = 2131231038;
    public static final int drawableEZero = 2131231356;
    public static final int drawableEOne = 2131231685;
    public static final int drawableETwo = 2131231903;
    public static final int drawableF = 2131231042;
    public static final int drawableFZero = 2131231360;
    public static final int drawableFOne = 2131231686;
    public static final int drawableFTwo = 2131231904;
    public static final int drawableG = 2131231043;
    public static final int drawableGZero = 2131231410;
    public static final int drawableGOne = 2131231688;
    public static final int drawableGTwo = 2131231906;
    public static final int drawableH = 2131231044;
    public static final int drawableHZero = 2131231411;
    public static final int drawableHOne = 2131231689;
    public static final int drawableHTwo = 2131231933;
    public static final int drawableI = 2131231045;
    public static final int drawableIZero = 2131231412;
    public static final int drawableIOne = 2131231690;
    public static final int drawableITwo = 2131231934;
    public static final int drawableJ = 2131231046;
    public static final int drawableJZero = 2131231418;
    public static final int drawableJOne = 2131231691;
    public static final int drawableJTwo = 2131231935;
    public static final int drawableK = 2131231100;
    public static final int drawableKZero = 2131231421;
    public static final int drawableKOne = 2131231692;
    public static final int drawableKTwo = 2131231936;
    public static final int drawableL = 2131231116;
    public static final int drawableLZero = 2131231437;
    public static final int drawableLOne = 2131231693;
    public static final int drawableLTwo = 2131231937;
    /**
     * From M through Z the uppercase letters stop at One. No Two constant exists for them, unlike
     * A through L.
     */
    public static final int drawableM = 2131231131;
    public static final int drawableMZero = 2131231442;
    public static final int drawableMOne = 2131231694;
    public static final int drawableN = 2131231133;
    public static final int drawableNZero = 2131231444;
    public static final int drawableNOne = 2131231696;
    public static final int drawableO = 2131231140;
    public static final int drawableOZero = 2131231454;
    public static final int drawableOOne = 2131231698;
    public static final int drawableP = 2131231146;
    public static final int drawablePZero = 2131231478;
    public static final int drawablePOne = 2131231699;
    public static final int drawableQ = 2131231151;
    public static final int drawableQZero = 2131231479;
    public static final int drawableQOne = 2131231701;
    public static final int drawableR = 2131231152;
    public static final int drawableRZero = 2131231484;
    public static final int drawableROne = 2131231705;
    public static final int drawableS = 2131231154;
    public static final int drawableSZero = 2131231520;
    public static final int drawableSOne = 2131231708;
    public static final int drawableT = 2131231155;
    public static final int drawableTZero = 2131231522;
    public static final int drawableTOne = 2131231709;
    public static final int drawableU = 2131231157;
    public static final int drawableUZero = 2131231523;
    public static final int drawableUOne = 2131231710;
    public static final int drawableV = 2131231158;
    public static final int drawableVZero = 2131231524;
    public static final int drawableVOne = 2131231711;
    public static final int drawableW = 2131231159;
    public static final int drawableWZero = 2131231527;
    public static final int drawableWOne = 2131231712;
    public static final int drawableX = 2131231171;
    public static final int drawableXZero = 2131231537;
    public static final int drawableXOne = 2131231713;
    public static final int drawableY = 2131231178;
    public static final int drawableYZero = 2131231538;
    public static final int drawableYOne = 2131231714;
    public static final int drawableZ = 2131231197;
    public static final int drawableZZero = 2131231539;
    public static final int drawableZOne = 2131231756;
    /**
     * Every lowercase letter has all four constants, including Two. These values are not ordered
     * with the uppercase block: drawableLowerA is 2131230819, below drawableA at 2131231010, even
     * though it is declared later. Nothing should assume values rise in declaration order across
     * the whole class.
     */
    public static final int drawableLowerA = 2131230819;
    public static final int drawableLowerAZero = 2131231199;
    public static final int drawableLowerAOne = 2131231540;
    public static final int drawableLowerATwo = 2131231774;
    public static final int drawableLowerB = 2131230860;
    public static final int drawableLowerBZero = 2131231203;
    public static final int drawableLowerBOne = 2131231541;
    public static final int drawableLowerBTwo = 2131231788;
    public static final int drawableLowerC = 2131230861;
    public static final int drawableLowerCZero = 2131231204;
    public static final int drawableLowerCOne = 2131231542;
    public static final int drawableLowerCTwo = 2131231794;
    public static final int drawableLowerD = 2131230865;
    public static final int drawableLowerDZero = 2131231205;
    public static final int drawableLowerDOne = 2131231543;
    public static final int drawableLowerDTwo = 2131231805;
    public static final int drawableLowerE = 2131230866;
    public static final int drawableLowerEZero = 2131231207;
    public static final int drawableLowerEOne = 2131231544;
    public static final int drawableLowerETwo = 2131231806;
    public static final int drawableLowerF = 2131230867;
    public static final int drawableLowerFZero = 2131231214;
    public static final int drawableLowerFOne = 2131231545;
    public static final int drawableLowerFTwo = 2131231807;
    public static final int drawableLowerG = 2131230868;
    public static final int drawableLowerGZero = 2131231223;
    public static final int drawableLowerGOne = 2131231546;
    public static final int drawableLowerGTwo = 2131231808;
    public static final int drawableLowerH = 2131230886;
    public static final int drawableLowerHZero = 2131231225;
    public static final int drawableLowerHOne = 2131231547;
    public static final int drawableLowerHTwo = 2131231809;
    public static final int drawableLowerI = 2131230898;
    public static final int drawableLowerIZero = 2131231230;
    public static final int drawableLowerIOne = 2131231548;
    public static final int drawableLowerITwo = 2131231810;
    public static final int drawableLowerJ = 2131230899;
    public static final int drawableLowerJZero = 2131231232;
    public static final int drawableLowerJOne = 2131231549;
    public static final int drawableLowerJTwo = 2131231811;
    public static final int drawableLowerK = 2131230901;
    public static final int drawableLowerKZero = 2131231236;
    public static final int drawableLowerKOne = 2131231550;
    public static final int drawableLowerKTwo = 2131231812;
    public static final int drawableLowerL = 2131230902;
    public static final int drawableLowerLZero = 2131231237;
    public static final int drawableLowerLOne = 2131231551;
    public static final int drawableLowerLTwo = 2131231813;
    public static final int drawableLowerM = 2131230922;
    public static final int drawableLowerMZero = 2131231238;
    public static final int drawableLowerMOne = 2131231552;
    public static final int drawableLowerMTwo = 2131231814;
    public static final int drawableLowerN = 2131230923;
    public static final int drawableLowerNZero = 2131231240;
    public static final int drawableLowerNOne = 2131231612;
    public static final int drawableLowerNTwo = 2131231820;
    public static final int drawableLowerO = 2131230934;
    public static final int drawableLowerOZero = 2131231263;
    public static final int drawableLowerOOne = 2131231616;
    public static final int drawableLowerOTwo = 2131231832;
    public static final int drawableLowerP = 2131230935;
    public static final int drawableLowerPZero = 2131231280;
    public static final int drawableLowerPOne = 2131231617;
    public static final int drawableLowerPTwo = 2131231851;
    public static final int drawableLowerQ = 2131230940;
    public static final int drawableLowerQZero = 2131231282;
    public static final int drawableLowerQOne = 2131231619;
    public static final int drawableLowerQTwo = 2131231854;
    public static final int drawableLowerR = 2131230941;
    public static final int drawableLowerRZero = 2131231286;
    public static final int drawableLowerROne = 2131231620;
    public static final int drawableLowerRTwo = 2131231855;
    public static final int drawableLowerS = 2131230942;
    public static final int drawableLowerSZero = 2131231287;
    public static final int drawableLowerSOne = 2131231658;
    public static final int drawableLowerSTwo = 2131231856;
    public static final int drawableLowerT = 2131230943;
    public static final int drawableLowerTZero = 2131231288;
    public static final int drawableLowerTOne = 2131231659;
    public static final int drawableLowerTTwo = 2131231857;
    public static final int drawableLowerU = 2131230953;
    public static final int drawableLowerUZero = 2131231290;
    public static final int drawableLowerUOne = 2131231660;
    public static final int drawableLowerUTwo = 2131231859;
    public static final int drawableLowerV = 2131230954;
    public static final int drawableLowerVZero = 2131231317;
    public static final int drawableLowerVOne = 2131231663;
    public static final int drawableLowerVTwo = 2131231861;
    public static final int drawableLowerW = 2131231003;
    public static final int drawableLowerWZero = 2131231331;
    public static final int drawableLowerWOne = 2131231664;
    public static final int drawableLowerWTwo = 2131231862;
    public static final int drawableLowerX = 2131231005;
    public static final int drawableLowerXZero = 2131231335;
    public static final int drawableLowerXOne = 2131231676;
    public static final int drawableLowerXTwo = 2131231863;
    public static final int drawableLowerY = 2131231008;
    public static final int drawableLowerYZero = 2131231336;
    public static final int drawableLowerYOne = 2131231677;
    public static final int drawableLowerYTwo = 2131231879;
    public static final int drawableLowerZ = 2131231009;
    public static final int drawableLowerZZero = 2131231340;
    public static final int drawableLowerZOne = 2131231678;
    public static final int drawableLowerZTwo = 2131231880;
}
