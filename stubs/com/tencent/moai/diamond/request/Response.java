// Stand-in for the maker's image loader Response (com.tencent.moai.diamond, not served): written from the project's callers.
package com.tencent.moai.diamond.request;

import com.tencent.moai.diamond.resource.DataSource;
import com.tencent.moai.diamond.resource.Resource;

/** A loaded resource and where it came from. */
public class Response<T> {
    private final Resource<T> resource;
    private final DataSource dataSource;

    public Response(Resource<T> resource, DataSource dataSource) {
        this.resource = resource;
        this.dataSource = dataSource;
    }

    public Resource<T> getResource() {
        return resource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }
}
