/*
 * Contract for a searchable source of users: search returns the result items that match a query
 * string.
 */
package com.tencent.calvaza.user.model;

import java.util.List;

public interface UserSearchList {
    List<? extends UserSearchItem> search(String str);
}
