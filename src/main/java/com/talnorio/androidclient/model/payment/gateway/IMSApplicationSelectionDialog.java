/*
 * Shows a dialog that cannot be cancelled by back or outside taps, listing card application
 * identifiers for the user to pick one, and reports the choice to a Listener. newInstance stores
 * the list in the arguments bundle. onCreateDialog builds the view and an empty adapter, and
 * onStart refills that adapter from the arguments each time the dialog becomes visible. The
 * listener is taken from the shared gateway at creation, replaced by the view's context in
 * onViewCreated, and cleared on detach.
 */
package com.talnorio.androidclient.model.payment.gateway;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.talnorio.androidclient.R;

import java.io.Serializable;
import java.util.List;

public class IMSApplicationSelectionDialog extends DialogFragment implements DialogInterface.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String ARG_LIST_APPS = "LIST";

    public static IMSApplicationSelectionDialog newInstance( List<ApplicationIdentifier> applicationIdentifiers )
    {
        IMSApplicationSelectionDialog fragment = new IMSApplicationSelectionDialog( );
        Bundle args = new Bundle( );
        // The list is wrapped because putSerializable takes a Serializable and the List interface
        // is not one.
        args.putSerializable( ARG_LIST_APPS, new DataWrapper( applicationIdentifiers ) );
        fragment.setArguments( args );
        return fragment;
    }

    private ArrayAdapter<ApplicationIdentifier> listAdapter;

    private Listener listener;

    @Override
    public Dialog onCreateDialog( Bundle savedInstanceState )
    {
        // Throws ClassCastException if the shared gateway instance does not implement Listener.
        listener = (Listener)PaymentGateway.getInstance( );
        LayoutInflater inflater = getActivity( ).getLayoutInflater( );
        View view = inflater.inflate( R.layout.dialog_application_selection, null );
        AlertDialog.Builder builder = new AlertDialog.Builder( getActivity( ) );
        builder.setView( view );
        builder.setTitle( "Select Application" );

        ListView listView = view.findViewById( R.id.available_readers_list );
        // Starts empty; rows are only added in onStart, which runs after this method.
        listAdapter = new ArrayAdapter<>( getActivity( ), R.layout.list_row_application );
        listView.setAdapter( listAdapter );
        listView.setOnItemClickListener( this );

        builder.setNegativeButton( "Cancel", this );

        // Back presses and outside taps then do nothing, so the user leaves only through Cancel or
        // a row tap, and both notify the listener.
        setCancelable( false );

        return builder.create( );
    }

    @Override
    public void onClick( DialogInterface dialog, int which )
    {
        // A null identifier tells the listener that no application was chosen.
        listener.onApplicationSelected( null );
        dialog.dismiss( );
    }

    @Override
    public void onStart( )
    {
        super.onStart( );
        // Clearing first keeps a restart from duplicating rows: three identifiers shown, stopped
        // and started again, still give three rows, not six.
        listAdapter.clear( );
        DataWrapper wrapper = (DataWrapper)getArguments( ).getSerializable( ARG_LIST_APPS );
        // With no wrapper or a null list the adapter stays empty, and only Cancel is usable.
        List<ApplicationIdentifier> applicationIdentifiers = wrapper != null ? wrapper.getApplicationIdentifiers( ) : null;
        if( applicationIdentifiers != null )
        {
            for( ApplicationIdentifier applicationIdentifier : applicationIdentifiers )
            {
                listAdapter.add( applicationIdentifier );
            }
        }
        listAdapter.notifyDataSetChanged( );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        try
        {
            // Overrides the gateway set in onCreateDialog, so the host context's callback wins
            // whenever this runs.
            listener = (Listener)view.getContext( );
        }
        catch( ClassCastException e )
        {
            // Rethrown with the context named so the failing host is clear in the stack trace.
            throw new ClassCastException( view.getContext( ).toString( ) + " must implement IMSApplicationSelectionDialog Listener" );
        }
    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id )
    {
        // The adapter holds the identifiers themselves, so the row's item is the chosen
        // identifier.
        ApplicationIdentifier applicationIdentifier = (ApplicationIdentifier) parent.getItemAtPosition( position );
        listener.onApplicationSelected( applicationIdentifier );
        dismiss( );
    }

    @Override
    public void onDetach( )
    {
        super.onDetach( );
        // Drops the host or gateway reference so the detached fragment no longer holds it.
        listener = null;
    }

    public interface Listener
    {
        void onApplicationSelected( ApplicationIdentifier applicationIdentifier );
    }

    // Lets the identifier list travel through the fragment arguments bundle
    public static class DataWrapper implements Serializable
    {
        public DataWrapper( List<ApplicationIdentifier> applicationIdentifiers )
        {
            this.applicationIdentifiers = applicationIdentifiers;
        }

        public List<ApplicationIdentifier> getApplicationIdentifiers( )
        {
            return applicationIdentifiers;
        }

        private final List<ApplicationIdentifier> applicationIdentifiers;
    }
}
