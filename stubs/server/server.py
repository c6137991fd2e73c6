#!/usr/bin/env python3
"""Stand-in for the vendor's cloud service on this machine (127.0.0.1 only); not part of the app.

- The HTTP API that SStarSystemUtils builds from its host (setting vod.api.host), UpdateApp's
  check URL (vod.update.url) and SingerImageManager's portraits (singer.image.host), answered
  from the catalogue beside it (catalogue.json): room ids, boot-up, party open and close, the QR
  URLs, song / singer / list queries with their filters and from/size paging, favourites per
  user, the server time, a song's web URL (a small silent WAV served here, and a score file for a
  song with a score), the OSS token, the opinion URL and the update check. Billing is not
  rebuilt: the VIP packages and the store's promotion (a QR URL only) are listed, every
  pay result and VIP status is unpaid and every VIP code is refused; only a test's own call
  (POST /standin/vip) sets a paid state. The update check offers a newer version only after a
  test's POST /standin/update. The request signature is not checked.
- The TV's websocket (/wss/tv/selectsong?sea=<room id>, built by getWechatWss) and a plain phone
  side: a message given on standard input ("<room id> <json>", or "<json>" for every room) or
  POSTed to /phone?room_id=<room id> is sent to that room's TV; GET /phone?room_id= shows the
  room and what the TV sent. The song-ordering QR names this /phone URL.
- The OSS endpoint named by the upload token (its own port): PutObject of the Aliyun OSS SDK
  with its upload callback, objects stored under --oss-dir.
- With --apm, the APM server that InfoApi / UploadFileUitls / LogStoreFile reach at the host of
  the setting apm.host: port 7799 (/apm/<call> and the log upload) and port 7791 (live log
  websocket, relayed to a viewer connected there with ?targetMac=<tv mac>).

Start:  python3 stubs/server/server.py [--port N] [--oss-dir DIR] [--apm] [--catalogue FILE]
The first line on stdout is the API's base URL, e.g. http://127.0.0.1:8866.
Python 3 standard library only.
"""
import argparse
import base64
import hashlib
import io
import json
import os
import re
import struct
import sys
import tempfile
import threading
import time
import zipfile
import zlib
from collections import deque
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, parse_qsl, urlsplit
from urllib.request import Request, urlopen

HOST = '127.0.0.1'
MEDIA_SECONDS = 3
OSS_BUCKET = 'records'
OSS_KEY_ID = 'standin-key'
APM_HTTP_PORT = 7799
APM_LOG_PORT = 7791


class ApiError(Exception):
    def __init__(self, code, message):
        Exception.__init__(self, message)
        self.code = code
        self.message = message


def require(params, *names):
    for name in names:
        if not params.get(name):
            raise ApiError(1, 'missing parameter: ' + name)


def paging(params, items):
    """from/size, or page/size (the count request), over a list: (count, slice)."""
    try:
        size = int(params.get('size') or len(items) or 1)
        start = int(params['from']) if 'from' in params else (int(params.get('page') or 1) - 1) * size
    except ValueError:
        raise ApiError(1, 'bad paging parameter')
    if size < 0 or start < 0:
        raise ApiError(1, 'bad paging parameter')
    return len(items), items[start:start + size]


def listed(result):
    count, data = result
    return {'count': count, 'data': data}


def any_of(value, field):
    """A comma list in the request against a comma list of the entry."""
    wanted = set(v for v in value.split(',') if v)
    return bool(wanted & set(field.split(',')))


def starts(value, field):
    return field.upper().startswith(value.upper())


# song query parameter -> test on a song
SONG_FILTERS = {
    'logogram': lambda v, s: starts(v, s.get('jianpin', '')),
    'movie_logogram': lambda v, s: starts(v, s.get('movie_jianpin', '')) or starts(v, s.get('jianpin', '')),
    'singer_id': lambda v, s: v in (s.get('singer_id1'), s.get('singer_id2'), s.get('singer_id3'), s.get('singer_id4')),
    'singer_name': lambda v, s: v.upper() in s.get('singer', '').upper(),
    'song_name': lambda v, s: v.upper() in s.get('name', '').upper() or starts(v.replace(' ', ''), s.get('pinyin', '')),
    'language': lambda v, s: any_of(v, s.get('language', '')),
    'songtype': lambda v, s: any_of(v, s.get('songtype', '')),
    'theme': lambda v, s: any_of(v, s.get('theme', '')),
    'variety': lambda v, s: any_of(v, s.get('variety', '')),
    'type': lambda v, s: any_of(v, s.get('type', '')),
    'ballad': lambda v, s: any_of(v, s.get('ballad', '')),
    'ranktype': lambda v, s: any_of(v, s.get('ranktype', '')),
}

SINGER_FILTERS = {
    'logogram': lambda v, s: starts(v, s['jianpin']),
    'search': lambda v, s: v.upper() in s['name'].upper() or starts(v, s['jianpin']),
    'region': lambda v, s: any_of(v, s.get('region', '')),
    'region_new': lambda v, s: any_of(v, s.get('region_new', '')),
}


def select(items, params, filters):
    for name, test in filters.items():
        value = params.get(name)
        if value:
            items = [item for item in items if test(value, item)]
    return items


def png(colour, width=64, height=64):
    """A solid PNG of one colour (placeholder art)."""
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    row = b'\x00' + bytes(colour) * width
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * height)) + chunk(b'IEND', b''))


PALETTE = [(0xc0, 0x39, 0x2b), (0x27, 0xae, 0x60), (0x29, 0x80, 0xb9), (0x8e, 0x44, 0xad),
           (0xd3, 0x54, 0x00), (0x16, 0xa0, 0x85), (0x2c, 0x3e, 0x50), (0xf3, 0x9c, 0x12)]


def colour_of(name):
    return PALETTE[zlib.crc32(name.encode('utf-8')) % len(PALETTE)]


def wav(seconds):
    """Silent 8 kHz 8-bit mono WAV of the given length."""
    data = b'\x80' * (8000 * seconds)
    return (b'RIFF' + struct.pack('<I', 36 + len(data)) + b'WAVEfmt '
            + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8) + b'data' + struct.pack('<I', len(data)) + data)


def bco(seconds):
    """Score file of media of that length, in the text form of the scoring stand-in (native-lib):
    "LINE START_MS END_MS MIDI" a note; after a silent first second, a line of one A4 each second."""
    return ''.join('%d %d %d 69\n' % (s - 1, s * 1000, s * 1000 + 1000) for s in range(1, seconds)).encode('ascii')


class Cloud(object):
    """The catalogue and everything the service keeps: rooms, parties, favourites, VIP states."""

    def __init__(self, catalogue):
        self.lock = threading.RLock()
        self.songs = catalogue['songs']
        self.song_by_id = dict((s['id'], s) for s in self.songs)
        self.singers = catalogue['singers']
        self.singer_ids = set(s['id'] for s in self.singers)
        self.catalogue = catalogue
        self.stores = dict((s['store_id'], s) for s in catalogue['stores'])
        self.base = ''
        self.rooms = {}           # (store_id, mac, cpu) -> room id
        self.room_state = {}      # room id -> {'store_id', 'booted', 'party_id', 'party_open'}
        self.next_room = 309250000001
        self.next_party = 1
        self.favourites = {}      # unionid -> [song id]
        self.vip = {}             # room id -> {'expired_at', 'remaining_days'} (set by tests only)
        self.played = []          # select / play-finish reports, newest last
        self.tv_sockets = {}      # room id -> set of WebSocket (the TV's /wss/tv/selectsong)
        self.from_tv = {}         # room id -> the TV's latest messages
        self.oss_base = ''
        self.oss_dir = ''
        self.tokens = set()       # OSS security tokens handed out
        self.works = []           # uploads announced by the OSS callback
        self.apm_dir = ''
        self.apm_viewers = {}     # tv mac -> set of WebSocket (live log viewers)
        self.jpush_ids = {}       # jpush id -> mac
        self.update_zip = b''     # the offered update (set by tests only)

    def songs_of(self, ids):
        return [self.song_by_id[i] for i in ids if i in self.song_by_id]

    def room(self, params):
        """The registered room of the request's store_id and room_id."""
        require(params, 'store_id', 'room_id')
        state = self.room_state.get(params['room_id'])
        if state is None or state['store_id'] != params['store_id']:
            raise ApiError(404, 'room not registered')
        return state

    def vip_status(self, room_id):
        return dict(self.vip.get(room_id, {'expired_at': '', 'remaining_days': 0}))

    # ---------------------------------------------------------------- room and party

    def now_time(self, params):
        return int(time.time())

    def get_code(self, params):
        require(params, 'store_id', 'mac')
        store = self.stores.get(params['store_id'])
        if store is None:
            raise ApiError(404, 'unknown store: ' + params['store_id'])
        key = (params['store_id'], params['mac'], params.get('cpu', ''))
        if key not in self.rooms:
            room_id = str(self.next_room)
            self.next_room += 1
            self.rooms[key] = room_id
            self.room_state[room_id] = {'store_id': params['store_id'], 'booted': False,
                                        'party_id': '', 'party_open': False}
        room_id = self.rooms[key]
        return {'room_id': room_id, 'store_id': store['store_id'], 'store_name': store['store_name'],
                'vip_status': self.vip_status(room_id), 'request_dbparam': {}}

    def boot_up(self, params):
        self.room(params)['booted'] = True
        return {}

    def open_party(self, params):
        state = self.room(params)
        if not state['booted']:
            raise ApiError(2, 'room not booted')
        state['party_id'] = str(self.next_party)
        state['party_open'] = True
        self.next_party += 1
        return {'party_id': state['party_id']}

    def open_party_of(self, params):
        state = self.room(params)
        require(params, 'party_id')
        if not state['party_open'] or state['party_id'] != params['party_id']:
            raise ApiError(3, 'party not open')
        return state

    def close_party(self, params):
        self.open_party_of(params)['party_open'] = False
        return {}

    def recover_party(self, params):
        self.open_party_of(params)
        return {}

    def qrcode(self, params):
        state = self.open_party_of(params)
        return '%s/phone?room_id=%s&party_id=%s' % (self.base, params['room_id'], state['party_id'])

    def opinion_url(self, params):
        self.room(params)
        return {'opinion_url': '%s/opinion?room_id=%s' % (self.base, params['room_id'])}

    # ---------------------------------------------------------------- songs and lists

    def song_list(self, params):
        return listed(paging(params, select(self.songs, params, SONG_FILTERS)))

    def hot_list(self, params):
        return listed(paging(params, select(self.songs_of(self.catalogue['hot']), params, SONG_FILTERS)))

    def new_list(self, params):
        return listed(paging(params, select(self.songs_of(self.catalogue['new']), params, SONG_FILTERS)))

    def free_list(self, params):
        return listed(paging(params, self.songs_of(self.catalogue['free'])))

    def singer_list(self, params):
        return listed(paging(params, select(self.singers, params, SINGER_FILTERS)))

    def trend_list(self, params):
        data = [{'id': t['id'], 'name': t['name'],
                 'himage': [{'url': '%s/image/trend-%s-h.png' % (self.base, t['id'])}],
                 'vimage': [{'url': '%s/image/trend-%s-v.png' % (self.base, t['id'])}]}
                for t in self.catalogue['trends']]
        return listed(paging(params, data))

    def trend_songs(self, params):
        require(params, 'id')
        trend = [t for t in self.catalogue['trends'] if str(t['id']) == params['id']]
        if not trend:
            raise ApiError(404, 'no such playlist')
        return listed(paging(params, select(self.songs_of(trend[0]['songs']), params, SONG_FILTERS)))

    def with_media(self, kind, entries):
        return [dict(e, mediaid={'url': '%s/image/%s-%s.png' % (self.base, kind, e['id'])}) for e in entries]

    def theme_list(self, params):
        return listed(paging(params, self.with_media('theme', self.catalogue['themes'])))

    def variety_list(self, params):
        return listed(paging(params, self.with_media('variety', self.catalogue['varieties'])))

    def song(self, params):
        require(params, 'song_id')
        song = self.song_by_id.get(params['song_id'])
        if song is None:
            raise ApiError(404, 'no such song: ' + params['song_id'])
        return song

    def song_web_url(self, params):
        self.room(params)
        song = self.song(params)
        scored = params.get('bco') == '1' and song.get('score') == '1'
        return {'url': '%s/media/%s.wav' % (self.base, song['id']),
                'bco_url': '%s/bco/%s.bco' % (self.base, song['id']) if scored else ''}

    def report(self, kind):
        def handle(params):
            self.song(params)
            self.played.append(dict(params, report=kind))
            return {}
        return handle

    # ---------------------------------------------------------------- favourites

    def favourite_list(self, params):
        require(params, 'unionid')
        return listed(paging(params, self.songs_of(self.favourites.get(params['unionid'], []))))

    def favourite(self, params):
        require(params, 'unionids', 'option')
        song = self.song(params)
        users = [u for u in params['unionids'].split(',') if u]
        if params['option'] == '1':
            for user in users:
                songs = self.favourites.setdefault(user, [])
                if song['id'] not in songs:
                    songs.insert(0, song['id'])
        elif params['option'] == '2':
            if not any(song['id'] in self.favourites.get(user, []) for user in users):
                raise ApiError(404, 'song is not a favourite')
            for user in users:
                if song['id'] in self.favourites.get(user, []):
                    self.favourites[user].remove(song['id'])
        else:
            raise ApiError(1, 'bad option: ' + params['option'])
        return {}

    # ---------------------------------------------------------------- VIP (unpaid), uploads, update

    def vip_list(self, params):
        self.room(params)
        return {'vip_url': '%s/pay?room_id=%s' % (self.base, params['room_id']),
                'vip_packages': self.catalogue['vip_packages']}

    def vip_result(self, params):
        self.room(params)
        return {'vip_status': self.vip_status(params['room_id'])}

    def vip_code(self, params):
        require(params, 'coupon_code')
        raise ApiError(4, 'coupon code not valid')

    def vip_activity(self, params):
        store_id = self.room(params)['store_id']
        for entry in self.catalogue['vip_activities']:
            if entry['store_id'] == store_id:
                return {'vip_url': self.base + entry['vip_url'], 'vip_activity': entry['vip_activity']}
        return {}

    def set_vip(self, params):
        """Test control: the paid state of a room."""
        require(params, 'room_id')
        self.vip[params['room_id']] = {'expired_at': params.get('expired_at', ''),
                                       'remaining_days': int(params.get('remaining_days') or 0)}
        return {}

    def oss_token(self, params):
        self.room(params)
        token = 'standin-token-%d' % int(time.time())
        self.tokens.add(token)
        return {'AccessKeyId': OSS_KEY_ID, 'AccessKeySecret': 'standin-secret', 'SecurityToken': token,
                'Expiration': int(time.time()) + 3600, 'Endpoint': self.oss_base,
                'Bucket': OSS_BUCKET, 'CallbackHost': self.base + '/oss/callback'}

    def oss_callback(self, params):
        """The upload callback that the OSS endpoint sends after storing a recording."""
        require(params, 'object', 'store_id', 'room_id', 'party_id', 'unionid', 'song_id')
        self.song(params)
        self.works.append(params)
        return {}

    # ---------------------------------------------------------------- the phone side

    def phone_send(self, room_id, text):
        """Sends a phone's message to the room's TV; the party id is filled in when missing."""
        message = json.loads(text)
        state = self.room_state.get(room_id)
        if state is None:
            raise ApiError(404, 'room not registered')
        message.setdefault('party_id', state['party_id'])
        sockets = list(self.tv_sockets.get(room_id, ()))
        if not sockets:
            raise ApiError(5, 'TV not connected')
        for socket in sockets:
            socket.send_text(json.dumps(message, ensure_ascii=False))
        return {'sent': len(sockets)}

    def phone_state(self, room_id):
        state = self.room_state.get(room_id)
        if state is None:
            raise ApiError(404, 'room not registered')
        return dict(state, room_id=room_id, connected=len(self.tv_sockets.get(room_id, ())),
                    from_tv=list(self.from_tv.get(room_id, ())))

    def update_check(self, params):
        """Entries newer than the version the app has; none unless the catalogue holds one."""
        try:
            have = int(params.get('version') or 0)
        except ValueError:
            raise ApiError(1, 'bad version')
        return [u for u in self.catalogue.get('updates', []) if int(u['version']) > have]

    def set_update(self, params):
        """Test control: offers version (versioncode, description; package 1101 = forced) as a zip
        of version.txt and an apk, served at /app/update.zip."""
        require(params, 'version', 'versioncode')
        info = {'result': {'versioncode': params['versioncode'], 'description': params.get('description', '')}}
        data = io.BytesIO()
        with zipfile.ZipFile(data, 'w') as z:
            z.writestr('version.txt', json.dumps(info, ensure_ascii=False))
            z.writestr('update.apk', b'stand-in apk ' + params['versioncode'].encode('utf-8'))
        self.update_zip = data.getvalue()
        self.catalogue['updates'] = [{'package': int(params.get('package') or 0), 'version': int(params['version']),
                                      'url': self.base + '/app/update.zip',
                                      'etag': hashlib.md5(self.update_zip).hexdigest()}]
        return {}


def crc64(data):
    """CRC-64/ECMA-182 as OSS gives it (x-oss-hash-crc64ecma)."""
    crc = 0xffffffffffffffff
    for byte in data:
        crc = CRC64_TABLE[(crc ^ byte) & 0xff] ^ (crc >> 8)
    return crc ^ 0xffffffffffffffff


def _crc64_entry(n):
    for _ in range(8):
        n = (n >> 1) ^ 0xc96c5795d7870f42 if n & 1 else n >> 1
    return n


CRC64_TABLE = [_crc64_entry(n) for n in range(256)]


class WebSocket(object):
    """The server end of one websocket (RFC 6455): text out, text or binary in."""
    GUID = '258EAFA5-E914-47DA-95CA-C5AB0DC85B11'

    def __init__(self, handler):
        key = handler.headers.get('Sec-WebSocket-Key', '')
        accept = base64.b64encode(hashlib.sha1((key + self.GUID).encode('ascii')).digest()).decode('ascii')
        handler.send_response(101, 'Switching Protocols')
        handler.send_header('Upgrade', 'websocket')
        handler.send_header('Connection', 'Upgrade')
        handler.send_header('Sec-WebSocket-Accept', accept)
        handler.end_headers()
        handler.close_connection = True
        self.rfile = handler.rfile
        self.wfile = handler.wfile
        self.lock = threading.Lock()

    def send(self, opcode, data):
        size = len(data)
        if size < 126:
            head = struct.pack('>BB', 0x80 | opcode, size)
        elif size < 65536:
            head = struct.pack('>BBH', 0x80 | opcode, 126, size)
        else:
            head = struct.pack('>BBQ', 0x80 | opcode, 127, size)
        with self.lock:
            try:
                self.wfile.write(head + data)
            except OSError:
                pass

    def send_text(self, text):
        self.send(1, text.encode('utf-8'))

    def messages(self):
        """Each text or binary message as text, until the peer closes; pings are answered."""
        parts = []
        while True:
            head = self.rfile.read(2)
            if len(head) < 2:
                return
            opcode, size = head[0] & 0x0f, head[1] & 0x7f
            if size == 126:
                size = struct.unpack('>H', self.rfile.read(2))[0]
            elif size == 127:
                size = struct.unpack('>Q', self.rfile.read(8))[0]
            mask = self.rfile.read(4) if head[1] & 0x80 else b'\0\0\0\0'
            data = bytes(b ^ mask[i % 4] for i, b in enumerate(self.rfile.read(size)))
            if opcode == 8:
                self.send(8, data[:2])
                return
            if opcode == 9:
                self.send(10, data)
            elif opcode in (0, 1, 2):
                parts.append(data)
                if head[0] & 0x80:
                    yield b''.join(parts).decode('utf-8', 'replace')
                    parts = []


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    cloud = None

    def log_message(self, fmt, *args):
        sys.stderr.write('%s\n' % (fmt % args))

    def query(self):
        url = urlsplit(self.path)
        return url.path, dict(parse_qsl(url.query, keep_blank_values=True))

    def body(self):
        if 'chunked' in (self.headers.get('Transfer-Encoding') or ''):
            data = b''
            while True:
                size = int(self.rfile.readline().split(b';')[0], 16)
                if size == 0:
                    while self.rfile.readline() not in (b'\r\n', b'\n', b''):
                        pass
                    return data
                data += self.rfile.read(size)
                self.rfile.readline()
        length = int(self.headers.get('Content-Length') or 0)
        return self.rfile.read(length) if length else b''

    def send(self, status, body, kind='application/json; charset=utf-8', headers=()):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def send_json(self, data):
        self.send(200, json.dumps(data, ensure_ascii=False).encode('utf-8'))

    def answer(self, call, *args):
        """The API's answer: {"code":0,"message":"ok","result":...} or {"code":N,"message":...}."""
        try:
            with self.cloud.lock:
                result = call(*args)
            self.send_json({'code': 0, 'message': 'ok', 'result': result})
        except ApiError as e:
            self.send_json({'code': e.code, 'message': e.message})
        except ValueError as e:
            self.send_json({'code': 1, 'message': 'bad request: %s' % e})

    def not_found(self):
        self.send(404, b'not found', 'text/plain')


class ApiHandler(Handler):
    """The API host: the vendor's paths, the media and images, the phone side, the TV socket."""

    def routes(self):
        c = self.cloud
        return {
            ('GET', '/bulletscreen/vod/getnowtime'): c.now_time,
            ('GET', '/bulletscreen/vod/getcode'): c.get_code,
            ('POST', '/bulletscreen/vod/bootup'): c.boot_up,
            ('POST', '/bulletscreen/vod/open'): c.open_party,
            ('POST', '/bulletscreen/vod/close'): c.close_party,
            ('POST', '/bulletscreen/vod/recover-party'): c.recover_party,
            ('POST', '/bulletscreen/vod/songparametricqrcode'): c.qrcode,
            ('GET', '/bulletscreen/vod/opinion-url'): c.opinion_url,
            ('GET', '/bulletscreen/vod/vip'): c.vip_list,
            ('GET', '/bulletscreen/vod/vip-result'): c.vip_result,
            ('GET', '/bulletscreen/vod/vip-activity'): c.vip_activity,
            ('GET', '/bulletscreen/vip/tv/verify-coupon'): c.vip_code,
            ('POST', '/bulletscreen/vip/tv/coupon'): c.vip_code,
            ('POST', '/bulletscreen/work/getossststoken'): c.oss_token,
            ('GET', '/selectsong/favorite/vodlist'): c.favourite_list,
            ('POST', '/selectsong/favorite/vodoperation'): c.favourite,
            ('GET', '/selectsong/vodsong/selectedplaylist'): c.trend_list,
            ('POST', '/selectsong/vodsong/selectedsong'): c.trend_songs,
            ('GET', '/selectsong/vodsong/themeplaylist'): c.theme_list,
            ('GET', '/selectsong/vodsong/varietyplaylist'): c.variety_list,
            ('POST', '/selectsong/vodsong/song'): c.song_list,
            ('POST', '/selectsong/vodsong/singer'): c.singer_list,
            ('POST', '/selectsong/vodsong/monthhotsonglist'): c.hot_list,
            ('POST', '/selectsong/vodsong/newsonglist'): c.new_list,
            ('GET', '/selectsong/vodsong/freesong'): c.free_list,
            ('POST', '/selectsong/select/vodselectsong'): c.report('select'),
            ('POST', '/selectsong/select/vodplayfinish'): c.report('play'),
            ('GET', '/selectsong/vodsong/songweburl'): c.song_web_url,
            ('POST', '/oss/callback'): c.oss_callback,
            ('POST', '/app/check'): c.update_check,
            ('POST', '/standin/vip'): c.set_vip,
            ('POST', '/standin/update'): c.set_update,
        }

    def handle_any(self):
        path, params = self.query()
        if path == '/wss/tv/selectsong' and self.headers.get('Upgrade', '').lower() == 'websocket':
            return self.tv_socket(params.get('sea', ''))
        if path == '/phone':
            if self.command == 'POST':
                return self.answer(self.cloud.phone_send, params.get('room_id', ''), self.body().decode('utf-8'))
            return self.answer(self.cloud.phone_state, params.get('room_id', ''))
        route = self.routes().get((self.command, path))
        if route is not None:
            body = self.body()
            if 'x-www-form-urlencoded' in (self.headers.get('Content-Type') or ''):
                params.update(parse_qsl(body.decode('utf-8'), keep_blank_values=True))
            return self.answer(route, params)
        content = self.static(path) if self.command in ('GET', 'HEAD') else None
        if content is None:
            return self.not_found()
        self.send(200, content[1], content[0])

    def static(self, path):
        """The media file of a song, the placeholder images and the singer portraits."""
        name, ext = os.path.splitext(path.rsplit('/', 1)[-1])
        if path.startswith('/media/') and ext == '.wav' and name in self.cloud.song_by_id:
            return 'audio/wav', wav(MEDIA_SECONDS)
        if path.startswith('/bco/') and ext == '.bco' and self.cloud.song_by_id.get(name, {}).get('score') == '1':
            return 'text/plain', bco(MEDIA_SECONDS)
        if path.startswith('/image/') and ext == '.png':
            return 'image/png', png(colour_of(name))
        if path == '/app/update.zip' and self.cloud.update_zip:
            return 'application/zip', self.cloud.update_zip
        if path == '/%s.jpg' % name and name in self.cloud.singer_ids:
            return 'image/png', png(colour_of(name))
        return None

    def tv_socket(self, room_id):
        c = self.cloud
        if room_id not in c.room_state:
            return self.send(403, b'room not registered', 'text/plain')
        socket = WebSocket(self)
        with c.lock:
            c.tv_sockets.setdefault(room_id, set()).add(socket)
            received = c.from_tv.setdefault(room_id, deque(maxlen=50))
        try:
            for message in socket.messages():
                received.append(message)
        finally:
            with c.lock:
                c.tv_sockets[room_id].discard(socket)

    do_GET = do_POST = do_HEAD = handle_any


class OssHandler(Handler):
    """The OSS endpoint of the upload token: PutObject (path style) with the upload callback."""

    def oss_error(self, status, code, message):
        body = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
                '<RequestId>%s</RequestId></Error>' % (code, message, self.request_id)).encode('utf-8')
        self.send(status, body, 'application/xml', [('x-oss-request-id', self.request_id)])

    def do_PUT(self):
        c = self.cloud
        self.request_id = '%016X' % int(time.time() * 1e6)
        path, params = self.query()
        bucket, _, key = path.lstrip('/').partition('/')
        data = self.body()
        authorised = (self.headers.get('Authorization', '').startswith('OSS %s:' % OSS_KEY_ID)
                      and self.headers.get('x-oss-security-token') in c.tokens)
        if bucket != OSS_BUCKET:
            return self.oss_error(404, 'NoSuchBucket', 'The specified bucket does not exist.')
        if not authorised:
            return self.oss_error(403, 'InvalidAccessKeyId', 'The security token is not valid.')
        if not key or '..' in key.split('/'):
            return self.oss_error(400, 'InvalidObjectName', 'The object name is not valid.')
        target = os.path.join(c.oss_dir, bucket, *key.split('/'))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        with open(target, 'wb') as f:
            f.write(data)
        etag = hashlib.md5(data).hexdigest().upper()
        headers = [('ETag', '"%s"' % etag), ('x-oss-request-id', self.request_id),
                   ('x-oss-hash-crc64ecma', str(crc64(data)))]
        body = b''
        if self.headers.get('x-oss-callback'):
            values = {'bucket': bucket, 'object': key, 'etag': etag, 'size': str(len(data)),
                      'mimeType': self.headers.get('Content-Type', '')}
            try:
                body = self.callback(values)
            except Exception as e:
                return self.oss_error(203, 'CallbackFailed', 'Error status : %s' % e)
        self.send(200, body, 'application/json', headers)

    def callback(self, values):
        spec = json.loads(base64.b64decode(self.headers['x-oss-callback']).decode('utf-8'))
        if self.headers.get('x-oss-callback-var'):
            values.update(json.loads(base64.b64decode(self.headers['x-oss-callback-var']).decode('utf-8')))
        body = re.sub(r'\$\{([^}]+)\}', lambda m: values.get(m.group(1), ''), spec['callbackBody'])
        url = spec['callbackUrl']
        if urlsplit(url).hostname not in (HOST, 'localhost'):
            raise ValueError('callback host is not this machine: ' + url)
        request = Request(url, body.encode('utf-8'),
                          {'Content-Type': spec.get('callbackBodyType', 'application/x-www-form-urlencoded')})
        return urlopen(request, timeout=5).read()

    do_POST = do_GET = Handler.not_found


class ApmHandler(Handler):
    """The APM server's port 7799: /apm/<call> of InfoApi and the log file upload on /."""

    def do_GET(self):
        c = self.cloud
        path, params = self.query()
        call = path[len('/apm/'):] if path.startswith('/apm/') else ''
        mac = params.get('mac', '')
        if call == 'getServerTime':
            return self.send(200, str(int(time.time())).encode('ascii'), 'text/plain')
        if call == 'pollingStatusCfg':
            with c.lock:
                viewers = c.apm_viewers.get(mac)
            return self.send_json({'code': 0, 'data': {'targetMac': mac, 'isConnect': 'true' if viewers else 'false',
                                                       'isRunLog': bool(viewers)}})
        if call == 'selectJpushid':
            with c.lock:
                owner = c.jpush_ids.setdefault(params.get('jpushId', ''), mac)
            return self.send_json({'code': 0, 'isRepeatJid': 'true' if owner != mac else 'false'})
        if call == 'getMachineCfg':
            return self.send_json({'code': 0, 'data': {}})
        if call in ('collectMacInfo', 'startUploadLog', 'reportCrashInfo', 'reportErrorInfo'):
            if not mac:
                return self.send_json({'code': 1, 'message': 'missing parameter: mac'})
            return self.send_json({'code': 0})
        self.not_found()

    def do_POST(self):
        """A multipart form with the log file in "file", stored under --apm-dir."""
        from email.parser import BytesParser
        from email.policy import HTTP
        kind = self.headers.get('Content-Type', '')
        if urlsplit(self.path).path != '/' or not kind.startswith('multipart/form-data'):
            return self.not_found()
        form = BytesParser(policy=HTTP).parsebytes(b'Content-Type: ' + kind.encode('latin-1') + b'\r\n\r\n' + self.body())
        for part in form.iter_parts():
            name = os.path.basename(part.get_filename() or '')
            if part.get_param('name', header='content-disposition') == 'file' and name:
                with open(os.path.join(self.cloud.apm_dir, name), 'wb') as f:
                    f.write(part.get_payload(decode=True))
                return self.send_json({'code': 0, 'file': name})
        self.send_json({'code': 1, 'message': 'no file'})


class ApmLogHandler(Handler):
    """The APM server's port 7791: the TV's live log (?mac=..&isVod=true) is relayed to the
    viewers connected with ?targetMac=<that mac>."""

    def do_GET(self):
        c = self.cloud
        path, params = self.query()
        if self.headers.get('Upgrade', '').lower() != 'websocket':
            return self.not_found()
        socket = WebSocket(self)
        if params.get('isVod') == 'true':
            for message in socket.messages():
                with c.lock:
                    viewers = list(c.apm_viewers.get(params.get('mac', ''), ()))
                for viewer in viewers:
                    viewer.send_text(message)
            return
        with c.lock:
            c.apm_viewers.setdefault(params.get('targetMac', ''), set()).add(socket)
        try:
            for _ in socket.messages():
                pass
        finally:
            with c.lock:
                c.apm_viewers[params.get('targetMac', '')].discard(socket)


def serve(handler, port):
    server = ThreadingHTTPServer((HOST, port), handler)
    server.daemon_threads = True
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server


def read_phone_lines(cloud):
    """Standard input as the phone: "<room id> <json>" to one room, "<json>" to every room."""
    for line in sys.stdin:
        line = line.strip()
        if not line:
            continue
        room, _, text = line.partition(' ') if not line.startswith('{') else ('', '', line)
        with cloud.lock:
            rooms = [room] if room else list(cloud.tv_sockets)
        for room_id in rooms:
            try:
                with cloud.lock:
                    sys.stderr.write('phone -> %s: %s\n' % (room_id, cloud.phone_send(room_id, text)))
            except (ApiError, ValueError) as e:
                sys.stderr.write('phone -> %s: %s\n' % (room_id, e))


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description='Stand-in for the vendor cloud service on 127.0.0.1')
    parser.add_argument('--port', type=int, default=8866, help='port of the API; 0 picks a free one')
    parser.add_argument('--oss-port', type=int, default=0, help='port of the OSS endpoint; 0 picks a free one')
    parser.add_argument('--oss-dir', help='where uploaded objects are stored (default: a new temporary folder)')
    parser.add_argument('--apm', action='store_true', help='also serve the APM ports 7799 and 7791')
    parser.add_argument('--apm-dir', help='where uploaded log files are stored (default: a new temporary folder)')
    parser.add_argument('--catalogue', default=os.path.join(here, 'catalogue.json'))
    args = parser.parse_args()
    with open(args.catalogue, encoding='utf-8') as f:
        cloud = Cloud(json.load(f))
    Handler.cloud = cloud
    api = ThreadingHTTPServer((HOST, args.port), ApiHandler)
    api.daemon_threads = True
    cloud.base = 'http://%s:%d' % (HOST, api.server_address[1])
    cloud.oss_base = 'http://%s:%d' % (HOST, serve(OssHandler, args.oss_port).server_address[1])
    cloud.oss_dir = args.oss_dir or tempfile.mkdtemp(prefix='standin-oss-')
    if args.apm:
        cloud.apm_dir = args.apm_dir or tempfile.mkdtemp(prefix='standin-apm-')
        os.makedirs(cloud.apm_dir, exist_ok=True)
        for handler, port in ((ApmHandler, APM_HTTP_PORT), (ApmLogHandler, APM_LOG_PORT)):
            # the stand-in of the test run just before may still be letting its ports go
            for attempt in range(25):
                try:
                    serve(handler, port)
                    break
                except OSError as e:
                    if attempt == 24:
                        sys.stderr.write('APM port %d not served: %s\n' % (port, e))
                    time.sleep(0.2)
    print(cloud.base, flush=True)
    sys.stderr.write('OSS %s -> %s; APM %s\n' % (cloud.oss_base, cloud.oss_dir, cloud.apm_dir or 'off'))
    threading.Thread(target=read_phone_lines, args=(cloud,), daemon=True).start()
    try:
        api.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
