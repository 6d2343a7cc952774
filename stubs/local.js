// Local stand-ins used by tests and the start command: the MapQuest geocoding API (port 1338,
// places from country-state-city, /staticmap a plain PNG) and flyer page storage (port 1339).
const http = require('http'), zlib = require('zlib');
const { Country, State, City } = require('country-state-city');

const chunk = (type, data) => {
  const td = Buffer.concat([Buffer.from(type), data]), n = Buffer.alloc(4), c = Buffer.alloc(4);
  n.writeUInt32BE(data.length); c.writeUInt32BE(zlib.crc32(td));
  return Buffer.concat([n, td, c]);
};
const ihdr = Buffer.from([0, 0, 0, 64, 0, 0, 0, 64, 8, 2, 0, 0, 0]); // 64x64 RGB
const row = Buffer.concat([Buffer.from([0]), Buffer.alloc(192, Buffer.from([200, 220, 200]))]);
const png = Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
  chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(64).fill(row)))), chunk('IEND', Buffer.alloc(0))]);

const same = (a, b) => a.toLowerCase() === b.toLowerCase();
const country = (s) => Country.getAllCountries().find((c) => same(c.isoCode, s) || same(c.name, s));
const stateName = (p) => State.getStateByCodeAndCountry(p.stateCode, p.countryCode)?.name || '';
function find(city, state, ctry) {
  const c = ctry && country(ctry);
  if (ctry && !c) return [];
  return City.getAllCities().filter((p) => (same(p.name, city) || same(p.name, city + ' City')) && // "New York City"
    (!c || p.countryCode === c.isoCode) && (!state || same(p.stateCode, state) || same(stateName(p), state)));
}
function geocode(location, host) {
  const [city = '', a = '', b = ''] = location.split(',').map((s) => s.trim());
  let found = find(city, a, b), ctry = b;
  if (!found.length && a && !b) // "City,X": X is a state, else a country
    found = find(city, '', (ctry = a));
  const loc = (city, state, cc, lat, lng) => ({ adminArea5: city, adminArea3: state, adminArea1: cc,
    mapUrl: `http://${host}/staticmap?center=${lat},${lng}`, latLng: { lat: +lat, lng: +lng } });
  const c = ctry && country(ctry);
  const locations = found.length ? found.map((p) => loc(p.name, p.stateCode, p.countryCode, p.latitude, p.longitude))
    : [c ? loc('', '', c.isoCode, c.latitude, c.longitude) : loc('', '', '', 0, 0)];
  return { results: [{ locations }] };
}

http.createServer((req, res) => {
  const u = new URL(req.url, 'http://x');
  if (u.pathname === '/staticmap') return res.writeHead(200, { 'Content-Type': 'image/png' }).end(png);
  if (u.pathname !== '/geocoding/v1/address') return res.writeHead(404).end();
  res.writeHead(200, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(geocode(u.searchParams.get('location') || '', req.headers.host)));
}).listen(1338, '127.0.0.1');

const pages = new Map();
http.createServer((req, res) => {
  if (req.method === 'PUT') {
    const body = [];
    req.on('data', (d) => body.push(d)).on('end', () => (pages.set(req.url, Buffer.concat(body)), res.end()));
  } else if (pages.has(req.url)) res.writeHead(200, { 'Content-Type': 'image/jpeg' }).end(pages.get(req.url));
  else res.writeHead(404).end();
}).listen(1339, '127.0.0.1');
