/*
 * Song search query: BaseQuery paging plus string filters for song id, jianpin and name, singer
 * name and four singer ids, movie jianpin and name, language, classify, theme, variety, type and
 * ballad, and the rank fields rank_type, is_rank_date and trend_id, all defaulting to empty.
 * reset, clone and toString each walk the full field list by hand, so a new field must be added to
 * all three to be cleared, copied and printed.
 */
package com.torvania.vod.db;

public class SongQuery extends BaseQuery {

    public String song_id = "";
	public String jianpin = "";
	public String song_name = "";
    public String singer_name = "";
	/**
	 * Four independent singer id slots, each reset and copied separately.
	 */
	public String singer_id1 = "";
	public String singer_id2 = "";
	public String singer_id3 = "";
	public String singer_id4 = "";
	public String movie_jianpin = "";
	public String movie_name = "";
	public String language = "";
	public String classify = "";
	public String theme = "";
	public String variety = "";
	public String type = "";
	public String ballad = "";

	/**
	 * Rank-related filters, cleared and copied together with the rest.
	 */
	public String rank_type = "";
	public String is_rank_date = "";
	public String trend_id = "";

	public SongQuery() {

	}

	/**
	 * url is kept because BaseQuery assigns it after reset has cleared it.
	 */
	public SongQuery(String _url) {
		super(_url);
	}

	@Override
	public void reset() {
		offset = 0;
		limit = 1;
		url = "";

		song_id = "";
		jianpin = "";
		song_name = "";
		singer_name = "";
		singer_id1 = "";
		singer_id2 = "";
		singer_id3 = "";
		singer_id4 = "";
		movie_jianpin = "";
		movie_name = "";
		language = "";
		classify = "";
		theme = "";
		variety = "";
		type = "";
        ballad = "";

		rank_type = "";
		is_rank_date = "";
		trend_id = "";
	}

	@Override
	public SongQuery clone() {
		// Starts from a reset instance and copies all 22 fields, offset, limit and url included.
		SongQuery query = new SongQuery();
		query.offset = this.offset;
		query.limit = this.limit;
		query.url = this.url;
		query.song_id = this.song_id;
		query.jianpin = this.jianpin;
		query.song_name = this.song_name;
		query.singer_name = this.singer_name;
		query.singer_id1 = this.singer_id1;
		query.singer_id2 = this.singer_id2;
		query.singer_id3 = this.singer_id3;
		query.singer_id4 = this.singer_id4;
		query.movie_jianpin = this.movie_jianpin;
		query.movie_name = this.movie_name;
		query.language = this.language;
		query.classify = this.classify;
		query.theme = this.theme;
		query.variety = this.variety;
		query.type = this.type;
        query.ballad = this.ballad;
        query.rank_type = this.rank_type;
        query.is_rank_date = this.is_rank_date;
        query.trend_id = this.trend_id;
		return query;
	}

	@Override
	public String toString() {
		// Labelled Query rather than SongQuery; every field is printed under its own name.
		return "Query{" +
				"offset=" + offset +
				", limit=" + limit +
				", url='" + url + '\'' +
				", song_id='" + song_id + '\'' +
				", jianpin='" + jianpin + '\'' +
				", song_name='" + song_name + '\'' +
				", singer_name='" + singer_name + '\'' +
				", singer_id1='" + singer_id1 + '\'' +
				", singer_id2='" + singer_id2 + '\'' +
				", singer_id3='" + singer_id3 + '\'' +
				", singer_id4='" + singer_id4 + '\'' +
				", movie_jianpin='" + movie_jianpin + '\'' +
				", movie_name='" + movie_name + '\'' +
				", language='" + language + '\'' +
				", classify='" + classify + '\'' +
				", theme='" + theme + '\'' +
				", variety='" + variety + '\'' +
				", type='" + type + '\'' +
                ", ballad='" + ballad + '\'' +
                ", rank_type='" + rank_type + '\'' +
                ", is_rank_date='" + is_rank_date + '\'' +
                ", trend_id='" + trend_id + '\'' +
				'}';
	}
}
