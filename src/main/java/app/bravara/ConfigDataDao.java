/*
 * Declares saving, clearing and lookup by company name of ConfigData connection records.
 */
package app.bravara;

import pl.cysavo.tools.network.ConfigData;

/**
 * 接続情報用データdaoインターフェース
 */
public interface ConfigDataDao {
    void insert(ConfigData data);

    void deleteAll();

    ConfigData get(String companyName);
}
