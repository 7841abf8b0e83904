/*
 * Runs the request classes against a local CloudServer under Robolectric. setUp seeds an account
 * and one Training directly on the server, then logs in through CheckLoginRequest. Its success
 * callback calls test(), which sends a password reset, a training ID lookup and a profile update
 * with age raised by one. The test method then checks the server's stored state.
 */
package com.garrerio.bluetooth.le.cloud.request;

import android.content.Context;

import com.garrerio.bluetooth.le.cloud.Cloud;
import com.garrerio.bluetooth.le.cloud.net.ConnectionManager;
import com.garrerio.bluetooth.le.cloud.net.Crypto;
import com.garrerio.bluetooth.le.cloud.net.ServerResponseListener;
import com.garrerio.bluetooth.le.orm.entity.Profile;
import com.garrerio.bluetooth.le.orm.entity.Training;
import com.garrerio.bluetooth.le.util.Optional;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.CloudServer;

/** The first commit's check of the requests, against the replacement server holding its account. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest
{
	CloudServer mServer;

	String mEmail = "tester@mail.example";
	String mPassword = "PASSWORD_PLACEHOLDER";
	
	@Before
    public void setUp() throws Exception
    {
		mServer = Cloud.restart();
		// The account is created by calling the server's answer method directly, so the parameters
		// are built by hand with the same hashing and checksum helpers the request classes use.
		JSONObject created = mServer.answer("createProfile", new JSONObject().put("loginEmail", mEmail)
				.put("loginPassword", Crypto.hashPassword(mPassword)).put("checkSumKey", Crypto.garreRioCheckSum("createProfile", mEmail)));
		int id = created.getInt("profileID");
		// The createTrainings checksum takes the new profile ID as a string. One default Training
		// is seeded so that the later training ID lookup is not empty.
		mServer.answer("createTrainings", new JSONObject().put("profileID", id).put("tokenKey", created.getString("tokenKey"))
				.put("checkSumKey", Crypto.garreRioCheckSum("createTrainings", "" + id))
				.put("trainings", new JSONArray().put(new Training().toJson(new Optional<Context>()))));
		
		Request r = RequestFactory.newCheckLoginRequest(mEmail, mPassword, new ServerResponseListener<Optional<Profile>>(){

			@Override
			public void onServerResponse(Optional<Profile> validResponse)
			{				
				// An empty Optional means the server answered with the incorrect e-mail/password
				// status.
				if(validResponse.notEmpty())
					CloudTest.this.test(validResponse.get());
				else
					Assert.fail("Login failed !");					
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);
    }
	
	@Test
	public void loginThenResetListAndUpdate() throws Exception
	{
		// The requests from setUp and test() finish through callbacks, so the server's state is
		// checked only after Cloud.settle().
		Cloud.settle();
		// Age 1 is expected because test() sends the logged-in profile back with its age increased
		// by one.
		Assert.assertEquals(1, mServer.profile(mEmail).getInt("age"));
		Assert.assertTrue(mServer.resets().contains(mEmail));
	}

	public void test(final Profile p)
	{	
		// ForgetPasswordRequest is built directly, because its constructor is package-private and
		// this test is in the same package.
		Request r = new ForgetPasswordRequest("tester@mail.example", new ServerResponseListener<Boolean>(){

			@Override
			public void onServerResponse(Boolean validResponse)
			{
				if(!validResponse)
					Assert.fail("Empty Trainings response");
				validResponse.toString();
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);	
		
		r = RequestFactory.newGetTrainingIdsRequest(p, new ServerResponseListener<List<Integer>>(){

			@Override
			public void onServerResponse(List<Integer> validResponse)
			{
				if(validResponse.isEmpty())
					Assert.fail("Empty Trainings response");
				validResponse.toString();
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);		
		
		p.setAge(p.getAge()+1);
		r = RequestFactory.newUpdateProfileRequest(p, new ServerResponseListener<Boolean>(){

			@Override
			public void onServerResponse(Boolean validResponse)
			{
				if(!validResponse)
					Assert.fail("Couldn't update");
			}

			@Override
			public void onServerError(Throwable error)
			{
				Assert.fail("Failed : "+error.getCause());
			}});
		ConnectionManager.Factory.getInstance().handleRequest(r);
	}

}
