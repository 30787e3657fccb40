/*
 * Part of the stand-in for Google Play services' fused location client (see
 * LocationManagerFusedClient): the API key that every Play services client carries, here the
 * shared key of the location API.
 */
package app.stubs;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.HasApiKey;
import com.google.android.gms.common.api.internal.ApiKey;
import com.google.android.gms.location.LocationServices;

public abstract class LocationApiKeyHolder implements HasApiKey<Api.ApiOptions.NoOptions> {

    @Override
    public ApiKey<Api.ApiOptions.NoOptions> getApiKey() {
        return ApiKey.getSharedApiKey(LocationServices.API, Api.ApiOptions.NO_OPTIONS, null);
    }
}
