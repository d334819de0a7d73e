/* Stand-in for the Facebook SDK 3.x com.facebook.Request: the /me request, answered on the main thread from the identity in FacebookStandIn (no user when the session is not open or no identity was supplied). */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.HashMap;
import java.util.Map;

public class Request
{
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback
    {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback)
    {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback)
    {
        return new Request(session, callback);
    }

    public void executeAsync()
    {
        final GraphUser user;
        final Response response;
        if (session != null && session.isOpened() && FacebookStandIn.hasIdentity())
        {
            user = new MeUser();
            // A successful Response here carries no Graph data, unlike the SDK's.
            response = new Response(null);
        }
        else
        {
            user = null;
            response = new Response(new FacebookException("An active, open Session is required."));
        }
        FacebookStandIn.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.onCompleted(user, response);
                }
            }
        });
    }

    /** The supplied identity as Graph properties. */
    private static class MeUser implements GraphUser
    {
        private final Map<String, Object> properties = new HashMap<String, Object>();

        MeUser()
        {
            synchronized (FacebookStandIn.class)
            {
                properties.put("id", FacebookStandIn.id);
                properties.put("email", FacebookStandIn.email);
                properties.put("first_name", FacebookStandIn.firstName);
                properties.put("last_name", FacebookStandIn.lastName);
                properties.put("gender", FacebookStandIn.gender);
            }
        }

        @Override
        public String getId()
        {
            return (String) properties.get("id");
        }

        @Override
        public Object getProperty(String propertyName)
        {
            return properties.get(propertyName);
        }

        @Override
        public String getFirstName()
        {
            return (String) properties.get("first_name");
        }

        @Override
        public String getLastName()
        {
            return (String) properties.get("last_name");
        }
    }
}
