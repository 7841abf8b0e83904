/*
 * Builds each kind of server request through a static method that wraps one package-private
 * request class and hands it back typed only as Request. Callers see just the interface, while the
 * concrete class fixes the service name, the parameters and the callback's result type. Each
 * method passes its arguments straight to the constructor and keeps no state of its own.
 */
package com.garrerio.bluetooth.le.cloud.request;

import android.content.Context;

import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;

import java.util.List;

/**
 * A factory for {@link Request}. <br>
 * Use one of the factory method to create the corresponding {@link Request}
 * 
 */
public class RequestFactory {
	/**
	 * Protected, so outside this package the class can only be subclassed, not instantiated; the
	 * static methods need no instance.
	 */
	protected RequestFactory() {}
		
	public static Request newCheckLoginRequest(String email, String plainPassword, ServerResponseListener<Optional<Profile>> callback) {
		return new CheckLoginRequest(email, plainPassword, callback);
	}
	
	public static Request newCreateProfileRequest(Profile profile, ServerResponseListener<Boolean> callback) {
		return new CreateProfileRequest(profile, callback);
	}
	
	public static Request newGetProfileRequest(Profile profile, ServerResponseListener<Boolean> callback) {
		return new GetProfileRequest(profile, callback);
	}
	
	public static Request newUpdateProfileRequest(Profile profile, ServerResponseListener<Boolean> callback) {
		return new UpdateProfileRequest(profile, callback);
	}
	
	public static Request newGetTrainingIdsRequest(Profile profile, ServerResponseListener<List<Integer>> callback) {
		return new GetTrainingIdsRequest(profile, callback);
	}
	
	/**
	 * This and the trainings creation method below are the only factory methods taking a Context,
	 * which is handed to the request unchanged.
	 */
	public static Request newGetProfileHistoryRequest(Profile profile, List<Integer> trainingIds, ServerResponseListener<List<Training>> callback, final Context ctx) {
		return new GetProfileHistoryRequest(profile, trainingIds, callback, ctx);
	}
	
	public static Request newCreateTrainingsRequest(Profile profile, List<Training> trainings, ServerResponseListener<List<Training>> callback, final Context ctx) {
		return new CreateTrainingsRequest(profile, trainings, callback, ctx);
	}
	
	public static Request newForgetPasswordRequest(String email, ServerResponseListener<Boolean> callback) {
		return new ForgetPasswordRequest(email, callback);
	}
	
	public static Request newDeleteTrainingRequest(Profile profile, Training toBeDeleted, ServerResponseListener<Boolean> callback) {
		return new DeleteTrainingRequest(profile, toBeDeleted, callback);
	}
	
}
