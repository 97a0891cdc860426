/*
 * Adds only a serialVersionUID and a protected constructor to AbstractPartial.
 */
package datetime.base;

/**
 * 部分的な時刻の基底クラス
 */
public abstract class BasePartial extends AbstractPartial {
    private static final long serialVersionUID = 276453175381783L;

    protected BasePartial() {
        super();
    }
}
