package com.valrovan.official.dao;

/** Where the device uuid is kept. */
public interface IUuidDao {
    boolean saveOrUpdateUUid(String uuid);

    String getUuid();

    boolean delUuid(String uuid);
}
