/*
 * Robolectric test of where the video grid and the audio list insert their ad row, found as the
 * positions whose view type is 1. Both adapters receive plain object lists. Row counts and ad
 * positions are checked for empty, short and long lists, and for the same list object passed
 * twice.
 */
package com.syrafen.mp3converter;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.MyAudio;
import unnamed.MyAudioAdapter;
import unnamed.VideoAdapter;
import unnamed.VideoItem;

/** Where the video grid and the audio list put their ad slot (view type 1), by list length. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotTest {

    @Test
    public void theAdSlotGoesLastInShortListsAndAtAFixedRowInLongOnes() {
        VideoAdapter videos = new VideoAdapter();
        videos.updateList(videos(0));
        // An empty list gives no rows at all, not even the ad.
        assertEquals(0, videos.getItemCount());
        videos.updateList(videos(5));
        // Five videos make six rows, with the ad last at index 5.
        assertEquals(List.of(5), adSlots(videos, 6));
        videos.updateList(videos(10));
        // Ten videos make eleven rows with the ad at 6, no longer at the end.
        assertEquals(List.of(6), adSlots(videos, 11));
        // A list passed again already holds the slot, which stays where it is.
        ArrayList<Object> three = videos(3);
        videos.updateList(three);
        videos.updateList(three);
        assertEquals(List.of(3), adSlots(videos, 4));

        MyAudioAdapter audios = new MyAudioAdapter(TestSupport.app(), () -> {}, 1080, 960);
        audios.updateItems(audios(2));
        // Two audio files put the ad last, at index 2.
        assertEquals(List.of(2), adSlots(audios, 3));
        audios.updateItems(audios(5));
        // With five files the ad moves to a fixed row, index 3.
        assertEquals(List.of(3), adSlots(audios, 6));
        ArrayList<Object> two = audios(2);
        audios.updateItems(two);
        audios.updateItems(two);
        assertEquals(List.of(2), adSlots(audios, 3));
        audios.updateItems(audios(0));
        // An empty audio list drops the ad row too.
        assertEquals(0, audios.getItemCount());
    }

    private static ArrayList<Object> videos(int count) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new VideoItem("/v" + i + ".mp4", "00:01"));
        return list;
    }

    private static ArrayList<Object> audios(int count) {
        ArrayList<Object> list = new ArrayList<>();
        for (int i = 0; i < count; i++) list.add(new MyAudio("a" + i, "/a" + i + ".mp3", "00:01"));
        return list;
    }

    /** The positions of the ad slot, after checking the row count. */
    private static List<Integer> adSlots(RecyclerView.Adapter<?> adapter, int rows) {
        assertEquals(rows, adapter.getItemCount());
        List<Integer> slots = new ArrayList<>();
        // Only rows whose view type is 1 count as ad slots.
        for (int i = 0; i < rows; i++) if (adapter.getItemViewType(i) == 1) slots.add(i);
        return slots;
    }
}
