/*
 * Builds the Retrofit base URL on each call by joining the current Https feature's scheme and the
 * ServiceEndPoint feature's host with ://.
 */
package com.tencent.calvaza.network;

import com.tencent.calvaza.feature.network.Https;
import com.tencent.calvaza.feature.ServiceEndPoint;

import moai.feature.Features;

import okhttp3.HttpUrl;

import retrofit2.UrlFactory;

final class BaseUrlFactory extends UrlFactory {
    @Override
    public final HttpUrl baseUrl() {
        return HttpUrl.parse(Features.of(Https.class).schema() + "://" + Features.of(ServiceEndPoint.class).url());
    }
}
