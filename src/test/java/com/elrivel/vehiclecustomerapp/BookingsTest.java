/*
 * Checks the My bookings screen against the server from StubServerTest: how each booking row is
 * drawn and which actions it offers by status, and the texts shown for an empty list, a server
 * refusal and an unreachable server. It also covers cancelling with confirmation and rating a
 * finished trip. Helpers open the screen and wait for its list reply, then rebuild rows straight
 * from the list adapter, so each check sees the current data.
 */
package com.elrivel.vehiclecustomerapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.net.ServerSocket;

import com.elrivel.vehiclecustomerapp.utils.CONSTANTS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BookingsTest extends StubServerTest {

    /** Opens My bookings and waits until its list request has been answered. */
    private static MyBookingsActivity openBookings() throws Exception {
        final MyBookingsActivity bookings = Robolectric.buildActivity(MyBookingsActivity.class).setup().get();
        final ListView list = bookings.findViewById(R.id.lvMyBookings);
        final TextView loading = bookings.findViewById(R.id.tvLoading);
        // Either outcome ends the wait: an adapter set on success, or the loading text replaced by
        // a message on an empty or failed reply.
        waitUntil(() -> list.getAdapter() != null || !loading.getText().toString().equals(CONSTANTS.LOADING_MSG));
        return bookings;
    }

    private static String loadingText(MyBookingsActivity bookings) {
        return ((TextView) bookings.findViewById(R.id.tvLoading)).getText().toString();
    }

    private static View row(MyBookingsActivity bookings, int position) {
        ListView list = bookings.findViewById(R.id.lvMyBookings);
        // Asks the adapter for a fresh view on each call, so a row read after a reload shows the
        // new data rather than a stale view.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int visibility(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void listShowsTheUsersBookingsNewestFirstWithTheirActions() throws Exception {
        logIn("9876543210", "asha123");
        MyBookingsActivity bookings = openBookings();
        assertEquals(View.GONE, bookings.findViewById(R.id.llProgressBar).getVisibility());
        // The first user has four bookings. Row 0 is the newest, a booked trip, and the other rows
        // cover the cancelled, rateable and already-rated cases.
        assertEquals(4, ((ListView) bookings.findViewById(R.id.lvMyBookings)).getAdapter().getCount());

        View booked = row(bookings, 0);
        assertEquals("09 Dec 2026", text(booked, R.id.tvBookingDate));
        assertEquals(" Wednesday", text(booked, R.id.tvBookingDay));
        assertEquals("Pick up : Central Station", text(booked, R.id.tvBookingAddrPickup));
        assertEquals("KA03EF9012", text(booked, R.id.tvVehicleNumber));
        assertEquals("STATUS : BOOKED", text(booked, R.id.tvStatus));
        assertEquals(View.VISIBLE, visibility(booked, R.id.tvCancelBooking));
        assertEquals(View.GONE, visibility(booked, R.id.tvRatingTrip));
        assertEquals(View.GONE, visibility(booked, R.id.tvTripFeedback));

        View cancelled = row(bookings, 1);
        assertEquals("STATUS : CANCEL", text(cancelled, R.id.tvStatus));
        assertEquals(View.GONE, visibility(cancelled, R.id.tvCancelBooking));
        // INVISIBLE, not GONE: on a cancelled row the rating link stays hidden but keeps its
        // space.
        assertEquals(View.INVISIBLE, visibility(cancelled, R.id.tvRatingTrip));

        View toRate = row(bookings, 2);
        assertEquals(View.GONE, visibility(toRate, R.id.tvCancelBooking));
        assertEquals(View.VISIBLE, visibility(toRate, R.id.tvRatingTrip));
        assertEquals(View.GONE, visibility(toRate, R.id.tvTripFeedback));

        View rated = row(bookings, 3);
        assertEquals(View.GONE, visibility(rated, R.id.tvRatingTrip));
        assertEquals("Feedback : Clean car and a careful driver", text(rated, R.id.tvTripFeedback));
    }

    @Test
    public void emptyRefusedAndFailedListsShowTheirText() throws Exception {
        logIn("9123456780", "ravi123");
        // A user with no bookings gets NO_DATA_MSG in the loading text.
        assertEquals(CONSTANTS.NO_DATA_MSG, loadingText(openBookings()));

        // A session kept from before the server lost its user.
        RuntimeEnvironment.getApplication().getSharedPreferences(CONSTANTS.SE_SESSION, Context.MODE_PRIVATE).edit()
                .putString("vcApp", "{\"userNumber\": 99, \"role\": {\"role\": \"CUSTOMER\"}}").commit();
        // commit() above writes synchronously, so the screen opened here reads a session with user
        // number 99, which the server does not know, and shows the server's message.
        assertEquals("User not found", loadingText(openBookings()));

        // With the server stopped the request fails on connecting, and the generic exception text
        // replaces the loading message.
        server.stop();
        assertEquals(CONSTANTS.COMMON_EXCEPTION_MSG, loadingText(openBookings()));
    }

    @Test
    public void cancellingAfterYesReloadsTheRowAsCancelled() throws Exception {
        logIn("9876543210", "asha123");
        final MyBookingsActivity bookings = openBookings();
        row(bookings, 0).findViewById(R.id.tvCancelBooking).performClick();
        // The confirmation is the most recently shown dialog; pressing its positive button sends
        // the cancel request.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the reloaded list shows row 0 as cancelled, which also removes its cancel
        // link.
        waitUntil(() -> text(row(bookings, 0), R.id.tvStatus).equals("STATUS : CANCEL"));
        assertEquals("Booking cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(row(bookings, 0), R.id.tvCancelBooking));
    }

    @Test
    public void ratingACompletedTripPostsItAndTheRowShowsTheFeedback() throws Exception {
        logIn("9876543210", "asha123");
        MyBookingsActivity bookings = openBookings();
        row(bookings, 2).findViewById(R.id.tvRatingTrip).performClick();
        Intent toRating = shadowOf(bookings).getNextStartedActivity();
        // The rating screen receives the booking's id as a string extra.
        assertEquals("102", toRating.getStringExtra("bookingId"));

        final RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, toRating).setup().get();
        ((RatingBar) rating.findViewById(R.id.etNoOfStars)).setRating(3.5f);
        // The rating screen labels 3.5 stars as "Good".
        assertEquals("Good", ((TextView) rating.findViewById(R.id.tvRatingScale)).getText().toString());
        // The latest alert dialog before submitting is the one left by login. If it is still the
        // latest after an empty submit, no processing dialog opened and nothing was posted.
        Dialog loginDialog = ShadowAlertDialog.getLatestAlertDialog();
        rating.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please fill in feedback text box", ShadowToast.getTextOfLatestToast());
        assertSame("nothing posted", loginDialog, ShadowAlertDialog.getLatestAlertDialog());

        type(rating, R.id.etFeedback, "Friendly driver");
        rating.findViewById(R.id.btnSubmit).performClick();
        waitUntil(rating::isFinishing);
        // Reopening the list shows the submitted feedback on the rated row.
        assertEquals("Feedback : Friendly driver", text(row(openBookings(), 2), R.id.tvTripFeedback));
    }

    @Test
    public void ratingOnAServerThatNeverAnswersTimesOutWithTheErrorText() throws Exception {
        Intent toRating = new Intent(RuntimeEnvironment.getApplication(), RatingActivity.class).putExtra("bookingId", "102");
        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class, toRating).setup().get();
        ((RatingBar) rating.findViewById(R.id.etNoOfStars)).setRating(4f);
        type(rating, R.id.etFeedback, "Friendly driver");
        server.stop();
        // A plain socket bound to the same port completes TCP connections in its backlog but never
        // reads or answers, so the request can only end by timing out. Try-with-resources closes
        // the socket after the wait.
        try (ServerSocket silent = new ServerSocket(Integer.getInteger("stub.port"))) {
            rating.findViewById(R.id.btnSubmit).performClick();
            // The processing dialog is hidden in the error listener, so its closing marks that the
            // timeout and any retries have run out.
            waitUntil(() -> !CONSTANTS.progressDialog.isShowing());
        }
        assertEquals(CONSTANTS.COMMON_EXCEPTION_MSG, ShadowToast.getTextOfLatestToast());
    }
}
