/*
 * Database record, via SugarRecord, holding one unique path string that both getPath and toString
 * return.
 */
package com.blogspot.galdania.musicfolderplayer;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class Path extends SugarRecord<Path> {

    @Unique
    private String m_path;

    public Path() {}

    public Path(String path) {
        m_path = path;
    }

	public String getPath() {
		return m_path;
	}

    @Override
    public String toString() {
        return m_path;
    }
}
