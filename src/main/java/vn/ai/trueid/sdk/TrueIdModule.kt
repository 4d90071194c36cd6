/*
 * Builds the SDK's collaborators from the Application: a Retrofit-backed liveness repository, the
 * face step checker, string resolvers and the result callback adapter. Each create method
 * constructs new objects on every call. createResultCallback also assigns the global
 * ResultCallbacks listener, so calling it changes shared state.
 */
package vn.ai.trueid.sdk

import android.app.Application
import android.os.Build
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.ai.trueid.ekyc.networks.Client
import vn.ai.trueid.sdk.presentation.domain.model.Constants
import vn.ai.trueid.sdk.presentation.navigation.TrueIDFaceDetectSDK

class TrueIdModule(
    val application: Application
) {
    val sdk: TrueIDFaceDetectSDK = TrueIDFaceDetectSDK
    fun createRepository(): ApiService {
        val baseUrl = Constants.BASE_URL ?: ""
        // API 29 and up get a fresh client with the user-agent interceptor, a 10 s connect timeout
        // and a 30 s read timeout. Older devices take their builder from the AuthenticationID SDK's
        // Client instead.
        val clientBuilder = if (Build.VERSION.SDK_INT >= 29) {
            OkHttpClient.Builder().addInterceptor(UserAgentInterceptor()).connectTimeout(
                10, TimeUnit.SECONDS
            ).readTimeout(30, TimeUnit.SECONDS)
        } else Client.createBuilder()
        val okHttpClient = clientBuilder.build()
        val gson = GsonBuilder().create()
        // The same OkHttpClient is passed both as the call factory and as the client.
        val retrofit: Retrofit = Retrofit.Builder()
            .callFactory(okHttpClient)
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        val livenessApi = retrofit.create(
            LivenessApi::class.java
        )
        // The generated LivenessApi is wrapped in a RemoteDataSource and returned as the
        // ApiService.
        return RemoteDataSource(livenessApi)

    }

    fun createStepChecker(): FaceAnalyzer<FaceResult> {
        return FaceStepChecker()
    }

    fun createContextProvider(): StringResolver {
        return ContextStringResolver(application.applicationContext)
    }

    fun createResultCallback(): LivenessCallback<PhotoResultDomain> {

        // A bound reference to the SDK's postResultCallback is stored globally and also wrapped in
        // the adapter, so each call replaces the earlier listener.
        val callback = sdk::postResultCallback
        ResultCallbacks.resultListener = callback
        return LivenessResultAdapter(callback)
    }

    /**
     * By default the resolver is built from the application context, just as createContextProvider
     * does.
     */
    fun createResolverHolder(
        resolver: StringResolver = ContextStringResolver(application.applicationContext),
    ): ResolverHolder {
        return ResolverHolder(resolver)

    }
}
