// Stand-in for Twitter Kit's Callback.
package com.twitter.sdk.android.core;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Callback<T> implements retrofit2.Callback<T> {
    @Override
    public final void onResponse(Call<T> call, Response<T> response) {
        // Every response counts as success in this stub, even an HTTP error, while Twitter Kit
        // reports those as failures.
        success(new Result<>(response.body()));
    }

    @Override
    public final void onFailure(Call<T> call, Throwable t) {
        failure(new TwitterException(t.getMessage()));
    }

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
